/*
 * Binds the component element of a case, so the case's layer list is reached through getLayers.
 */
package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The component of a case ({@code <component>}), holding its {@code <layers>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ComponentType {

    /**
     * All type arguments are fixed to ScalarType, so layers, their materials and their scalars
     * read as plain ScalarType. The field is null if the element has no layers child.
     */
    @XmlElement
    protected LayersType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>> layers;

    public LayersType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>> getLayers() {
        return layers;
    }
}
