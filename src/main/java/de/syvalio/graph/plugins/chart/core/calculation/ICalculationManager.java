package de.syvalio.graph.plugins.chart.core.calculation;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;

import java.util.Map;
import java.util.Set;

/**
 * Interface to access data series from a given module and some options.
 */
public interface ICalculationManager {
    /**
     * Key of the module entry in the configuration map that getCalculation receives together with
     * the data and positions.
     */
    String MODULE = "module";

    /**
     * Creates the calculation for a given set of parameters
     *
     * @param data          wufi data needed for data access
     * @param positions     positions which will be calculated
     * @param configuration module configuration
     * @return the created calculation
     */
    ICalculation getCalculation(IWufiData data, Set<Selection> positions, Map<String, Object> configuration);

    /**
     * Gets a map of all registered calculation modules
     *
     * @return the map of registered calculations
     */
    Map<ChartModules, Class> getCalculationModules();

}
