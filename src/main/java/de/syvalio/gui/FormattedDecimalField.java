package de.syvalio.gui;

/**
 * A text field for a decimal number between a minimum and a maximum.
 */
public class FormattedDecimalField extends FormattedNumberField<Double> {

    private static final long serialVersionUID = -1530858932071046436L;

    FormattedDecimalField(final double min, final double max, final double value, final int columns) {
        super(decimalFormat(), Number::doubleValue, v -> v >= min && v <= max);
        setValue(value);
        setColumns(columns);
    }

    /**
     * A text field for a decimal number from 0 to a maximum.
     */
    public static class Positive extends FormattedDecimalField {

        private static final long serialVersionUID = 5962133453212829146L;

        /**
         * @param max     the largest value allowed
         * @param value   the value shown first
         * @param columns the width of the field in columns
         */
        public Positive(final double max, final double value, final int columns) {
            super(0.0, max, value, columns);
        }
    }
}
