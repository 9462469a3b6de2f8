/*
 * Formatted text field that formats and parses its value with a DoubleNumberFormat passed to the
 * superclass constructor.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.util;

import de.syvalio.graph.plugins.general.util.numbers.numberformats.DoubleNumberFormat;

import javax.swing.JFormattedTextField;

/**
 * TextField for double numbers.
 * 
 *
 */
public class DoubleTextField extends JFormattedTextField
{
	
	private static final long serialVersionUID = 4226684997916673683L;

	public DoubleTextField()
	{
		super(new DoubleNumberFormat());
	}
}
