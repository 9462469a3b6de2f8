package de.syvalio.gui.translation.format;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A number format for files: it does not depend on the locale, so it always writes and reads a
 * decimal point and no grouping. It reads what {@link Double#toString(double)} writes, e.g.
 * {@code "1.0"} and {@code "-1.5E-4"}; whole numbers without a point or exponent are read as
 * {@link Long}, the others as {@link Double}.
 */
public class DecimalScientificFormat extends NumberFormat {

    private static final long serialVersionUID = 4467305947180738409L;

    private static final Pattern SCIENTIFIC = Pattern.compile("[+-]?(NaN|Infinity|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)");
    private static final Pattern PLAIN = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)");

    private final boolean scientific;

    /**
     * A format that writes very large and very small magnitudes with an exponent.
     */
    public DecimalScientificFormat() {
        this(true);
    }

    /**
     * @param scientific <code>true</code> to write and read exponents, <code>false</code> for plain
     *                   digits only
     */
    public DecimalScientificFormat(final boolean scientific) {
        this.scientific = scientific;
        setGroupingUsed(false);
    }

    @Override
    public StringBuffer format(final Object number, final StringBuffer toAppendTo, final FieldPosition pos) {
        // A float is written with its own shortest digits, not those of the widened double.
        if (number instanceof Float && Float.isFinite((Float) number)) {
            final String s = Float.toString((Float) number);
            return toAppendTo.append(scientific ? s : new BigDecimal(s).toPlainString());
        }
        return super.format(number, toAppendTo, pos);
    }

    @Override
    public StringBuffer format(final double number, final StringBuffer toAppendTo, final FieldPosition pos) {
        if (!scientific && Double.isFinite(number)) {
            return toAppendTo.append(BigDecimal.valueOf(number).toPlainString());
        }
        return toAppendTo.append(number);
    }

    @Override
    public StringBuffer format(final long number, final StringBuffer toAppendTo, final FieldPosition pos) {
        return toAppendTo.append(number);
    }

    @Override
    public Number parse(final String source, final ParsePosition parsePosition) {
        final Matcher m = (scientific ? SCIENTIFIC : PLAIN).matcher(source);
        m.region(parsePosition.getIndex(), source.length());
        if (!m.lookingAt()) {
            parsePosition.setErrorIndex(parsePosition.getIndex());
            return null;
        }
        parsePosition.setIndex(m.end());
        final String text = m.group();
        if (text.chars().allMatch(c -> Character.isDigit(c) || c == '+' || c == '-')) {
            try {
                return Long.parseLong(text);
            } catch (final NumberFormatException e) {
                // too long for a long: read as a double below
            }
        }
        return Double.parseDouble(text);
    }
}
