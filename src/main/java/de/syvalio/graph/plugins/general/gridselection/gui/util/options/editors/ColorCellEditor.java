/*
 * Edits a Color table cell with one reusable JColorButton; any change of the button's color ends
 * editing, and the table then reads the chosen color back as the cell value.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.options.editors;

import de.syvalio.gui.JColorButton;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = -8981081192518853429L;
	private final JColorButton button;

	public ColorCellEditor() {
		super();
		this.button = new JColorButton();
		this.button.colorProperty().addListener((observable, oldValue, newValue) -> this.fireEditingStopped());
	}

	@Override
	public Object getCellEditorValue() {
		return this.button.getColor();
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value,
			final boolean isSelected, final int row, final int column) {
		// A null or non-Color value leaves the button on the color it last held.
		if (value instanceof Color) this.button.setColor((Color) value);
		return this.button;
	}

}
