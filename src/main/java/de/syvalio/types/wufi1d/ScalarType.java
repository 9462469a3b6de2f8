package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * One value ({@code <scalar id="n">text</scalar>}): a number as text, in the project's unit system.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ScalarType {

    @XmlAttribute
    protected int id;
    @XmlValue
    protected String data = "";

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
