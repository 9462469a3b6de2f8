package de.syvalio.graph.plugins.chart.core.calculation.uc;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.exception.IExceptionHandler;

import java.util.Map;
import java.util.Set;

/**
 * This class extends {@link FluxOverTimeAverage} to sum the weighted fluxes of the given area instead of averaging them.
 * This is achieved by using a fixed total length of 1.
 */
public class FluxOverTime extends FluxOverTimeAverage {
    public FluxOverTime (IWufiData data, Set<Selection> positions, Map<String, Object> options,
                         IExceptionHandler handler, Integer updateModifier) {
        super(data, positions, options, handler, updateModifier);
    }

    /**
     * With a constant 1 the final division does nothing. The result is therefore the sum of flux
     * times line length rather than a length-weighted average. addLength still accumulates, but
     * its total is ignored.
     */
    @Override
    protected double getLength () {
        return 1.0D; // fixed length, so the summed value is not divided by the area length
    }

}
