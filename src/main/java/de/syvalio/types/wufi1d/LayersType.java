package de.syvalio.types.wufi1d;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The layers of a component ({@code <layers>}), from left to right.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LayersType<S extends ScalarType, M extends MaterialType<S>, L extends LayerType<S, M>> {

    @XmlElement
    protected List<L> layer = new ArrayList<>();

    public List<L> getLayer() {
        return layer;
    }
}
