/*
 * Subclass of JFormattedTextField that adds only a serial version, with no format of its own.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.util;

import javax.swing.JFormattedTextField;

/**
 * TextField for integer numbers.
 * 
 *
 */
public class IntegerTextField extends JFormattedTextField
{
	
	private static final long serialVersionUID = 2233617500799616068L;
}
