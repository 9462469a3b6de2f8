/*
 * A value object for one grid cell: an optional material (null for an empty cell), the cell's
 * extents dx and dy, and its centre. The volume is the product of the two extents. Equality and
 * hashing cover all five fields.
 */
package de.syvalio.graph.main.core.data.dt;

import de.syvalio.graph.main.core.data.IGridElement;
import de.syvalio.graph.main.core.data.et.IMaterial;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * One cell of a {@link Grid}: its material, its size and its centre.
 */
public class GridElement implements IGridElement {

    @Nullable
    private final IMaterial material;
    private final float dx;
    private final float dy;
    private final float centerX;
    private final float centerY;

    public GridElement(@Nullable final IMaterial material, final float dx, final float dy, final float centerX, final float centerY) {
        this.material = material;
        this.dx = dx;
        this.dy = dy;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Nullable
    @Override
    public IMaterial getMaterial() {
        return material;
    }

    @Override
    public double getVolume() {
        // Casting to double before multiplying keeps the product at double precision instead of
        // rounding it to float first.
        return (double) dx * dy;
    }

    @Override
    public float getX() {
        // This returns the cell width dx, not a position. The centre coordinate comes from
        // getCenterX.
        return dx;
    }

    @Override
    public float getY() {
        return dy;
    }

    @Override
    public float getCenterX() {
        return centerX;
    }

    @Override
    public float getCenterY() {
        return centerY;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GridElement)) {
            return false;
        }
        final GridElement that = (GridElement) o;
        // Float.compare treats NaN as equal to itself and tells 0.0f apart from -0.0f. This
        // matches the boxed Float hashing used in hashCode.
        return Float.compare(that.dx, dx) == 0
                && Float.compare(that.dy, dy) == 0
                && Float.compare(that.centerX, centerX) == 0
                && Float.compare(that.centerY, centerY) == 0
                && Objects.equals(material, that.material);
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, dx, dy, centerX, centerY);
    }
}
