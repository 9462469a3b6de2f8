package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Porosity: a volume fraction, the same in SI and IP.
 */
public class Porosity extends GuiUnitValue {

    private static final long serialVersionUID = 1L;

    public Porosity(final String value, final SystemUnits unit) {
        super(value, unit, 1.0, "m³/m³", "ft³/ft³", "Porosity", "Φ");
    }
}
