/*
 * Formats numbers with a precision chosen from their magnitude. Values of 5 or more get at most
 * one decimal, smaller ones get progressively more, and the tiniest get scientific notation. The
 * constructor fills a list of five formats whose positions getNF relies on, and both format
 * overloads delegate to the format getNF picks. Parsing ignores these formats and always uses a
 * separate default DecimalFormat.
 */
package de.syvalio.graph.plugins.general.util.numbers.numberformats;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

public class DoubleNumberFormat extends NumberFormat {

	private static final long serialVersionUID = 4635296899432021039L;
	
	private final List<NumberFormat> nfs = new ArrayList<>(8);
	private final DecimalFormat df = new DecimalFormat();
		
	public DoubleNumberFormat() {
		NumberFormat nf = new DecimalFormat();
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(1);
		// The order of the adds matters, because getNF addresses these formats by index 0 to 4.
		nfs.add(nf);
		
		nf = new DecimalFormat();
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(2);
		nfs.add(nf);
		
		nf = new DecimalFormat();
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(3);
		nfs.add(nf);
		
		nf = new DecimalFormat();
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(4);
		nfs.add(nf);
		
		// Index 4 prints a mantissa with two to six fraction digits plus an exponent.
		nf = new DecimalFormat("0.0###E0");
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(6);
		nfs.add(nf);		
	}

	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo,
			FieldPosition pos) {	
		return getNF(number).format(number, toAppendTo, pos);
	}

	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo,
			FieldPosition pos) {
		return getNF(number).format(number, toAppendTo, pos);
	}

	@Override
	public Number parse(String source, ParsePosition parsePosition) {
		return df.parse(source, parsePosition);
	}

	// Chooses more fraction digits the smaller the number, scientific notation below 0.005
	private NumberFormat getNF(double number) {
		int index;
		// Thresholds compare the magnitude, so a negative number gets the same format as its
		// positive counterpart and NaN falls through to scientific notation; 0.3 may show up to
		// three decimals.
		number = Math.abs(number);
		// Zero takes index 0, so it prints plainly rather than in scientific notation. For
		// example, 12.345 shows at most one decimal.
		if (number >= 5 || number == 0) {
			index = 0;
		} else if (number >= .5) {
			index = 1;
		} else if (number >= .05) {
			index = 2;
		} else if (number >= .005) {
			index = 3;
		} else {
			index = 4;
		}
		return nfs.get(index);
	}
	
	private NumberFormat getNF(long number) {
		// The long is widened to double only for the magnitude test, and the long value itself is
		// formatted.
		return getNF((double) number);
	}

}
