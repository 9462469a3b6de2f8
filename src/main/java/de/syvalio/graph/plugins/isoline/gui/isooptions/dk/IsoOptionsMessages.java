/*
 * The messages IsoOptionsDk sends to its observers: EXIT closes the dialog, DATACHANGED rebuilds
 * the table.
 */
package de.syvalio.graph.plugins.isoline.gui.isooptions.dk;

public enum IsoOptionsMessages {
	EXIT,
	DATACHANGED;
}
