/*
 * Binds a scalars element to a list of scalar values, whose element type is chosen by the type
 * parameter.
 */
package de.syvalio.types.wufi1d;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A list of {@code <scalar>} values ({@code <scalars>}).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ScalarsType<S extends ScalarType> {

    /**
     * Starts empty and keeps document order. The getter returns this list, not a copy, so changing
     * it changes the bound object.
     */
    @XmlElement
    protected List<S> scalar = new ArrayList<>();

    public List<S> getScalar() {
        return scalar;
    }
}
