package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Units of humidity.
 */
public final class Humidity {

    private Humidity() {
    }

    /**
     * Relative humidity as a fraction (0..1), the same in SI and IP.
     */
    public static class Relative extends GuiUnitValue {

        private static final long serialVersionUID = 1L;

        public Relative(final String value, final SystemUnits unit) {
            super(value, unit, 1.0, "-", "-", "Relative humidity", "φ");
        }
    }
}
