/*
 * Defines water content as a unit value that the shared base class stores in SI.
 */
package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Units of water.
 */
public final class Water {

    private Water() {
    }

    /**
     * Water content: kg/m³ (SI), lb/ft³ (IP).
     */
    public static class Content extends GuiUnitValue {

        private static final long serialVersionUID = 1L;

        public Content(final String value, final SystemUnits unit) {
            // Reading 2 in IP stores 2 * 16.018463 = 32.036926 kg/m³, and getValue(IP) divides by
            // the same factor.
            super(value, unit, 16.018463, "kg/m³", "lb/ft³", "Water content", "w");
        }
    }
}
