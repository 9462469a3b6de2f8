/*
 * Messages to panel observers: apply saves their fields, cancel reloads them.
 */
package de.syvalio.graph.plugins.chart.gui.config.dk;

public enum ChartOnlineConfigMessages {
	apply,
	cancel;
}
