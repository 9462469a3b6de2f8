/*
 * Bulk density value for the GUI, built from a text and a unit system.
 */
package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Bulk density: kg/m³ (SI), lb/ft³ (IP).
 */
public class Density extends GuiUnitValue {

    private static final long serialVersionUID = 1L;

    public Density(final String value, final SystemUnits unit) {
        // 16.018463 is the number of kg/m³ in one lb/ft³. It is passed along with the SI and IP
        // labels, the name and the symbol.
        super(value, unit, 16.018463, "kg/m³", "lb/ft³", "Bulk density", "ρ");
    }
}
