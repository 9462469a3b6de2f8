package de.syvalio.graph.main.core.data.dt.primitives;

/**
 * A value range as stored in the result files. NaN is allowed for an unknown bound.
 */
public final class MinMax {

    private final float min;
    private final float max;

    public MinMax(final float min, final float max) {
        this.min = min;
        this.max = max;
    }
}
