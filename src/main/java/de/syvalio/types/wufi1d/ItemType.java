package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One point of a function ({@code <item index="1" x="..." y="..."/>}), indices 1..n.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemType {

    @XmlAttribute
    protected Integer index;
    @XmlAttribute
    protected String x;
    @XmlAttribute
    protected String y;

    public Integer getIndex() {
        return index;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }
}
