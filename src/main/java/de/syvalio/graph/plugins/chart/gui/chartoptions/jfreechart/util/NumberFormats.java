package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.util;

import java.text.NumberFormat;

/**
 * Includes numberformats
 * which are not implemented in standard api.
 * 
 *
 */
public class NumberFormats
{
	
	private NumberFormats()
	{
		
	}
	
	/**
	 * Returns a DecimalFormat, able to parse most normal double values.
	 * 
	 * @return The NumberFormat
	 */
	public static NumberFormat getdoubleFormat()
	{
		NumberFormat f;
		f = NumberFormat.getNumberInstance();
		f.setParseIntegerOnly(false);
		// No grouping separators and at most 6 fraction digits, e.g. 1234.12345678 formats as
		// 1234.123457.
		f.setGroupingUsed(false);
		f.setMaximumFractionDigits(6);
		return f;
	}
}
