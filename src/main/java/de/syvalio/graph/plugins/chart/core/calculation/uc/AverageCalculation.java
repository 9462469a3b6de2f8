/*
 * Base for calculations that carry an averaging mode and a window size, both read once from the
 * options map and kept final for subclasses.
 */
package de.syvalio.graph.plugins.chart.core.calculation.uc;

import de.syvalio.graph.plugins.chart.core.calculation.ICalculation;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.graph.plugins.general.gridselection.core.et.AverageMode;

import java.util.Map;

public abstract class AverageCalculation implements ICalculation {
    protected final AverageMode     averageMode;
    protected final int windowSize;

    public AverageCalculation (Map<String, Object> options) {
        // A String value goes through AverageMode.parse and any other non-null value is cast, so
        // an object of another type throws ClassCastException.
        var raw = options.get("averageMode");
        if (raw != null) {
            if (raw instanceof String) {
                averageMode = AverageMode.parse((String) raw);
            } else {
                averageMode = (AverageMode) raw;
            }
        } else
            averageMode = DefaultSettings.DEFAULT_AVERAGE_MODE;
        // Any type other than String or Integer, null included, falls back to the default; a
        // non-numeric String makes parseInt throw NumberFormatException.
        raw = options.get("windowSize");
        if (raw instanceof String) {
            windowSize = Integer.parseInt((String) raw);
        } else if (raw instanceof Integer) {
            windowSize = (int) raw;
        } else {
            windowSize = DefaultSettings.DEFAULT_WINDOW_SIZE;
        }
    }
}
