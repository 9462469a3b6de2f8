package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Length, e.g. a layer thickness: m (SI), in (IP).
 */
public class Dimension extends GuiUnitValue {

    private static final long serialVersionUID = 1L;

    public Dimension(final String value, final SystemUnits unit) {
        super(value, unit, 0.0254, "m", "in", "Thickness", "d");
    }
}
