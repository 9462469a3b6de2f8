/*
 * Binds one monitor position: its element number as an attribute and its values as a scalars list.
 */
package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A monitor position ({@code <monitorPosition elementID="n">}); scalar 0 is its depth.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MonitorPositionType<S extends ScalarType> {

    /**
     * A primitive int, so a missing elementID reads as 0.
     */
    @XmlAttribute
    protected int elementID;
    /**
     * Null when the element has no scalars child, and then there is no depth to read.
     */
    @XmlElement
    protected ScalarsType<S> scalars;

    public int getElementID() {
        return elementID;
    }

    public ScalarsType<S> getScalars() {
        return scalars;
    }
}
