/*
 * Result kinds with lookup by name and a one-directional compatibility test.
 */
package de.syvalio.graph.plugins.general.gridselection.core.et;

import java.util.Objects;

public enum ResultType {

    ANY, WUFI_1D, WUFI_2D, NONE;


    /**
     * Null throws; an unknown name falls back to ANY instead of failing.
     */
    public static ResultType parse(String name){
        if(name == null){
            throw new NullPointerException("Name is null");
        }
        for(ResultType type : values()){
            if(Objects.equals(type.name(), name)){
                return type;
            }
        }
        return ANY;
    }

    /**
     * True only if both are equal or the receiver is ANY, so ANY.isCompatible(WUFI_2D) holds but
     * WUFI_2D.isCompatible(ANY) does not.
     */
    public boolean isCompatible(ResultType to){
        if(this == to || this == ANY){
            return true;
        }
        if(to == NONE || this == NONE){
            return false;
        }
        return false;
    }

}
