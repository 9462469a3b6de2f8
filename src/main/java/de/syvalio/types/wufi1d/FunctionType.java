/*
 * Binds one material function: two attributes about how it was made, and the items that hold its
 * points.
 */
package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A material function ({@code <function generated="true|false" generationMode="1|2">}) given by
 * its {@code <items>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FunctionType {

    /**
     * A missing attribute leaves the primitive defaults, false and 0, which cannot be told apart
     * from those values written explicitly.
     */
    @XmlAttribute
    protected boolean generated;
    @XmlAttribute
    protected int generationMode;
    /**
     * Null when the function element has no items child.
     */
    @XmlElement
    protected ItemsType items;

    public boolean getGenerated() {
        return generated;
    }

    public int getGenerationMode() {
        return generationMode;
    }

    public ItemsType getItems() {
        return items;
    }
}
