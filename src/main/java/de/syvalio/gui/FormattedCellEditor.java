package de.syvalio.gui;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * A cell editor for numbers around a {@link FormattedNumberField}. Editing stops only on valid
 * input.
 */
public class FormattedCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = -6196433590386117465L;

    private final FormattedNumberField<?> field;

    /**
     * @param field the field to edit in
     */
    public FormattedCellEditor(final FormattedNumberField<?> field) {
        super(field);
        this.field = field;
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
                                                 final int row, final int column) {
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        field.setValue(value);
        return field;
    }

    @Override
    public Object getCellEditorValue() {
        return field.getValue();
    }

    @Override
    public boolean stopCellEditing() {
        try {
            field.commitEdit();
        } catch (final ParseException e) {
            // invalid input: the editor stays open
            return false;
        }
        return super.stopCellEditing();
    }
}
