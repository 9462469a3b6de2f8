/*
 * Table model for editing iso levels. It keeps one float value per level and one colour per row,
 * each in its own copied array. Each row shows the level number, the lower bound taken from min or
 * the previous value, the value and the colour. Only value and colour can be edited. Callers read
 * the edited arrays back through the getters.
 */
package de.syvalio.graph.plugins.isoline.gui.isooptions.util;

import de.syvalio.gui.translation.Translator;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

/**
 * One row per level: its number, its lower bound (min for the first level, else the previous
 * level's value), its value and its colour. Value and colour are editable. The row count is fixed,
 * because the collection only accepts one colour per level.
 */
public class IsoOptionsTableModel extends AbstractTableModel {

    private static final long serialVersionUID = -5409006329472311937L;
    private static final int COLUMN_LEVEL = 0;
    private static final int COLUMN_LOWER = 1;
    private static final int COLUMN_VALUE = 2;
    private static final int COLUMN_COLOR = 3;
    private static final String[] COLUMNS = {"isooptions.column.level", "isooptions.column.lower",
            "isooptions.column.value", "isooptions.column.color"};

    private final float min;
    /**
     * Level values in row order; its length is the row count, and colors is read by the same row
     * index, so it needs at least as many entries.
     */
    private final float[] dx;
    private final Color[] colors;

    public IsoOptionsTableModel(float min, float[] dx, Color[] colors) {
        this.min = min;
        // Edits change only these copies; read the result through getDx and getColors.
        this.dx = dx.clone();
        this.colors = colors.clone();
    }

    public float[] getDx() {
        return dx.clone();
    }

    public Color[] getColors() {
        return colors.clone();
    }

    @Override
    public int getRowCount() {
        return dx.length;
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return Translator.translate(COLUMNS[column]);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The column class lets JTable pick a renderer and an editor for the column.
        switch (columnIndex) {
            case COLUMN_LEVEL:
                return Integer.class;
            case COLUMN_COLOR:
                return Color.class;
            default:
                return Float.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == COLUMN_VALUE || columnIndex == COLUMN_COLOR;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case COLUMN_LEVEL:
                return rowIndex + 1;
            case COLUMN_LOWER:
                // With min 0 and dx {10, 20, 30}, the lower bounds are 0, 10 and 20.
                return rowIndex == 0 ? min : dx[rowIndex - 1];
            case COLUMN_VALUE:
                return dx[rowIndex];
            default:
                return colors[rowIndex];
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Values of other types are dropped without notice.
        if (columnIndex == COLUMN_VALUE && aValue instanceof Number) {
            // With three rows, editing row 1 refreshes rows 1 and 2; for the last row, Math.min
            // keeps the range at row 2.
            dx[rowIndex] = ((Number) aValue).floatValue();
            // The next row shows this value as its lower bound.
            fireTableRowsUpdated(rowIndex, Math.min(rowIndex + 1, dx.length - 1));
        } else if (columnIndex == COLUMN_COLOR && aValue instanceof Color) {
            colors[rowIndex] = (Color) aValue;
            // A colour touches only its own cell.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
