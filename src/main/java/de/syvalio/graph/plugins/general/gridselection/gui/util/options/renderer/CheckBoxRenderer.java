package de.syvalio.graph.plugins.general.gridselection.gui.util.options.renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a flag cell as a check box. The value may be a Boolean or the text "true"/"false".
 */
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = 3702465395372934611L;

	public CheckBoxRenderer() {
		super();
		this.setHorizontalAlignment(SwingConstants.LEFT);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		if (isSelected) {
			this.setBackground(table.getSelectionBackground());
			this.setForeground(table.getSelectionForeground());
		} else {
			this.setBackground(table.getBackground());
			this.setForeground(table.getForeground());
		}
		// Boolean.valueOf(String) is true only for "true", ignoring case.
		this.setSelected(value instanceof Boolean ? (Boolean) value : value != null && Boolean.valueOf(value.toString()));
		this.setEnabled(table.isCellEditable(row, column));
		return this;
	}
}
