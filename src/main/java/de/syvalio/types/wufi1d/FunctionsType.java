/*
 * Binds the functions element of a material to a list, with one entry per function child in
 * document order.
 */
package de.syvalio.types.wufi1d;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The functions of a material ({@code <functions>}).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FunctionsType {

    /**
     * Starts as an empty list, so with no function children the getter returns that empty list
     * rather than null. The getter hands back the list itself, not a copy.
     */
    @XmlElement
    protected List<FunctionType> function = new ArrayList<>();

    public List<FunctionType> getFunction() {
        return function;
    }
}
