package de.syvalio.graph.main.core.data;

import de.syvalio.graph.main.core.data.et.IMaterial;

import org.jetbrains.annotations.Nullable;

/**
 * This grid element includes all information about a grid element, like position and material.
 */
public interface IGridElement {
    /**
     * May be null, so check it before using the material.
     */
    @Nullable
    IMaterial getMaterial();

    double getVolume();

    float getX();

    float getY();

    float getCenterX();

    float getCenterY();

    /**
     * Override together with hashCode to keep hash-based collections consistent.
     */
    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();
}
