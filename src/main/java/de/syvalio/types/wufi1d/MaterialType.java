package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A material ({@code <material name="...">}): its scalars by position (0 density, 1 porosity,
 * 2 heat capacity, 3 thermal conductivity, 4 diffusion resistance, 5 reference water content at
 * 80 %, 6 free water saturation) and its functions (function 0 is the sorption curve).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MaterialType<S extends ScalarType> {

    @XmlAttribute
    protected String name;
    @XmlElement
    protected ScalarsType<S> scalars;
    @XmlElement
    protected FunctionsType functions;

    public String getName() {
        return name;
    }

    public ScalarsType<S> getScalars() {
        return scalars;
    }

    public FunctionsType getFunctions() {
        return functions;
    }
}
