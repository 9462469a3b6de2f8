package de.syvalio.graph.plugins.general.gridselection.gui.util.options.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Paints a Color cell as an opaque swatch. A bordered renderer frames the swatch in the selection
 * or table background colour. Any value that is not a Color gives an empty cell.
 */
public class ColorCellRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = -1826411725395254913L;
	private final boolean isBordered;
	private Border selectedBorder;
	private Border unselectedBorder;

	public ColorCellRenderer(final boolean isBordered) {
		super();
		this.isBordered = isBordered;
		this.setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		if (value instanceof Color) {
			this.setBackground((Color) value);
		} else {
			this.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		}
		if (this.isBordered) {
			if (isSelected) {
				if (this.selectedBorder == null) {
					this.selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
				}
				this.setBorder(this.selectedBorder);
			} else {
				if (this.unselectedBorder == null) {
					this.unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
				}
				this.setBorder(this.unselectedBorder);
			}
		}
		return this;
	}
}
