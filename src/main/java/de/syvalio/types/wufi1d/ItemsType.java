/*
 * Binds the items element, collecting its item children in document order.
 */
package de.syvalio.types.wufi1d;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The points of a function ({@code <items>}).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemsType {

    /**
     * The element name is set to "item" because the field name differs from it. The list starts
     * empty, and the getter returns the list itself, not a copy.
     */
    @XmlElement(name = "item")
    protected List<ItemType> content = new ArrayList<>();

    public List<ItemType> getContent() {
        return content;
    }
}
