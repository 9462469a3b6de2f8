package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One layer ({@code <layer>}): its scalars (scalar 0 is the thickness), its material and its
 * monitor positions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LayerType<S extends ScalarType, M extends MaterialType<S>> {

    @XmlElement
    protected ScalarsType<S> scalars;
    @XmlElement
    protected M material;
    @XmlElement
    protected MonitorPositionsType monitorPositions;

    public ScalarsType<S> getScalars() {
        return scalars;
    }

    public M getMaterial() {
        return material;
    }

    public MonitorPositionsType getMonitorPositions() {
        return monitorPositions;
    }
}
