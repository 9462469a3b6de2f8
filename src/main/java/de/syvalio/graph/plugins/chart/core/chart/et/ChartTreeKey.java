/*
 * Keys for values stored on chart tree elements; the inline comments give the type stored under
 * each key.
 */
package de.syvalio.graph.plugins.chart.core.chart.et;

public enum ChartTreeKey {
    CHART, //Expandable
    PLUGIN, // String
    LEVEL,
    HELP_ID, // String
    LINE
}
