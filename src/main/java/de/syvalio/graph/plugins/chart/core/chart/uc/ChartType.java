package de.syvalio.graph.plugins.chart.core.chart.uc;

/**
 * The ChartType what decides if a TimeChart or XYChart
 *
 */
public enum ChartType {
    /**
     * Registered per chart module to pick a time-based or XY chart.
     */
    TIME_CHART, XY_CHART
}
