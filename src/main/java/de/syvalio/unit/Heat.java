/*
 * Defines specific heat capacity as a unit value that the shared base class stores in SI.
 */
package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Units of heat.
 */
public final class Heat {

    private Heat() {
    }

    /**
     * Specific heat capacity: J/(kg·K) (SI), Btu/(lb·°F) (IP).
     */
    public static class Capacity extends GuiUnitValue {

        private static final long serialVersionUID = 1L;

        public Capacity(final String value, final SystemUnits unit) {
            // SI = IP * 4186.8, so an IP value of 1 Btu/(lb·°F) is stored as 4186.8 J/(kg·K).
            super(value, unit, 4186.8, "J/(kg·K)", "Btu/(lb·°F)", "Specific heat capacity", "c");
        }
    }
}
