/*
 * The events ChartOptionsDk sends to its observers, one for each dialog action.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.dk;

public enum ChartOptionsMessages {
	displayOptions,
	hide,
	apply,
	applyAndClose;
}
