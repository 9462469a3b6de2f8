package de.syvalio.graph.main.core.data.constants;

import java.util.Arrays;

/**
 * Holds the interpolation mode of a material's sorption curve.
 */
public final class MaterialFunction {

    private MaterialFunction() {
    }

    /**
     * How the sorption points are turned into a curve. The ids are the ones the core takes.
     */
    public enum Mode {
        /** a function through at most two points (e.g. the generated points at 80 % and 100 %) */
        FUNCTION(1),
        /** piecewise linear through the points of the table */
        TABULATED(2);

        private final int id;

        Mode(final int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }

        /**
         * An unknown id gives FUNCTION, so this never returns null.
         */
        public static Mode of(final int id) {
            return Arrays.stream(values()).filter(mode -> mode.id == id).findFirst().orElse(FUNCTION);
        }
    }
}
