package de.syvalio.gui;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;

/**
 * A text field for a number of type T. Text that cannot be read, or whose number breaks the
 * field's rule, is marked red and not committed; on focus loss the last valid value comes back.
 * Built by {@link FieldBuilder}.
 *
 * @param <T> the type of the value
 */
public class FormattedNumberField<T extends Number> extends JFormattedTextField {

    private static final long serialVersionUID = -3360812526021384715L;

    private static final Color INVALID_BACKGROUND = new Color(255, 190, 190);

    private Color validBackground;

    /**
     * @param format  reads and writes the text
     * @param convert turns a read number into the value type, or gives <code>null</code> if it
     *                cannot
     * @param valid   the rule a value must keep
     */
    FormattedNumberField(final NumberFormat format, final Function<Number, T> convert, final Predicate<? super T> valid) {
        super(new Formatter<>(format, convert, valid));
        setFocusLostBehavior(COMMIT_OR_REVERT);
        addPropertyChangeListener("editValid", e -> {
            if (isEditValid()) {
                setBackground(validBackground);
            } else {
                validBackground = getBackground();
                setBackground(INVALID_BACKGROUND);
            }
        });
    }

    /**
     * @return the format for decimal numbers typed by the user: the default locale, no grouping
     * and all the digits of the value
     */
    static NumberFormat decimalFormat() {
        final DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance();
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(340);
        return format;
    }

    private static final class Formatter<T extends Number> extends DefaultFormatter {

        private static final long serialVersionUID = 2155466025740573812L;

        private final NumberFormat format;
        private final Function<Number, T> convert;
        private final Predicate<? super T> valid;

        Formatter(final NumberFormat format, final Function<Number, T> convert, final Predicate<? super T> valid) {
            this.format = format;
            this.convert = convert;
            this.valid = valid;
            setOverwriteMode(false);
            setAllowsInvalid(true);
            setCommitsOnValidEdit(false);
        }

        @Override
        public Object stringToValue(final String string) throws ParseException {
            final String text = string == null ? "" : string.trim();
            final ParsePosition pos = new ParsePosition(0);
            final Number n = format.parse(text, pos);
            if (n == null || pos.getIndex() != text.length()) {
                throw new ParseException("not a number: " + string, Math.max(pos.getErrorIndex(), pos.getIndex()));
            }
            final T value = convert.apply(n);
            if (value == null || !valid.test(value)) {
                throw new ParseException("value not allowed: " + string, 0);
            }
            return value;
        }

        @Override
        public String valueToString(final Object value) {
            return value == null ? "" : format.format(value);
        }
    }
}
