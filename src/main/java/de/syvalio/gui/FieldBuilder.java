package de.syvalio.gui;

import java.text.NumberFormat;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Builds number fields and cell editors. Each setter changes this builder; {@link #to()} gives a
 * copy, so the rules added to the copy leave this builder as it is.
 *
 * @param <T> the type of the value of the fields
 */
public class FieldBuilder<T extends Number> {

    private final Function<Number, T> convert;
    private NumberFormat format;
    private int horizontalAlignment = JTextField.LEADING;
    private boolean positive;
    private boolean noZero;

    private FieldBuilder(final Function<Number, T> convert, final NumberFormat format) {
        this.convert = convert;
        this.format = format;
    }

    /**
     * @return a builder for fields of decimal numbers
     */
    public static FieldBuilder<Double> create() {
        return new FieldBuilder<>(Number::doubleValue, FormattedNumberField.decimalFormat());
    }

    /**
     * @return a builder for fields of whole numbers
     */
    public static FieldBuilder<Integer> createInt() {
        final NumberFormat format = NumberFormat.getIntegerInstance();
        format.setGroupingUsed(false);
        // A number with a fraction is not taken.
        return new FieldBuilder<>(n -> n.doubleValue() == n.intValue() ? n.intValue() : null, format);
    }

    /**
     * @param alignment e.g. {@link javax.swing.SwingConstants#RIGHT}
     * @return this builder
     */
    public FieldBuilder<T> horizontalAlignment(final int alignment) {
        this.horizontalAlignment = alignment;
        return this;
    }

    /**
     * @param numberFormat reads and writes the text of the fields
     * @return this builder
     */
    public FieldBuilder<T> format(final NumberFormat numberFormat) {
        this.format = numberFormat;
        return this;
    }

    /**
     * Values must not be negative.
     *
     * @return this builder
     */
    public FieldBuilder<T> positive() {
        this.positive = true;
        return this;
    }

    /**
     * Values must not be zero.
     *
     * @return this builder
     */
    public FieldBuilder<T> noZero() {
        this.noZero = true;
        return this;
    }

    /**
     * @return a copy of this builder
     */
    public FieldBuilder<T> to() {
        final FieldBuilder<T> copy = new FieldBuilder<>(convert, format);
        copy.horizontalAlignment = horizontalAlignment;
        copy.positive = positive;
        copy.noZero = noZero;
        return copy;
    }

    /**
     * @return a new field with the rules of this builder
     */
    public FormattedNumberField<T> build() {
        final boolean p = positive;
        final boolean nz = noZero;
        final Predicate<T> valid = v -> (!p || v.doubleValue() >= 0) && (!nz || v.doubleValue() != 0);
        final FormattedNumberField<T> field = new FormattedNumberField<>((NumberFormat) format.clone(), convert, valid);
        field.setHorizontalAlignment(horizontalAlignment);
        return field;
    }

    /**
     * @return a cell editor around a new field with the rules of this builder
     */
    public TableCellEditor buildCellEditor() {
        return new FormattedCellEditor(build());
    }
}
