package de.syvalio.graph.plugins.chart.core.calculation;

import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;

/**
 * Calculation modules are registered by this interface
 */
public interface ICalculationAdmin {

    /**
     * Registers a calculation module
     * @param module Calculation module
     * @param calculation Calculation implementation
     */
    void registerCalculation(ChartModules module, Class calculation);
}
