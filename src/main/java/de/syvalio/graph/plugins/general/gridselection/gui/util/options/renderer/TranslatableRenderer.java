package de.syvalio.graph.plugins.general.gridselection.gui.util.options.renderer;

import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.gui.translation.Translatable;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This will work for <code>Translatable</code>s and <code>IResults</code> objects but other objects will
 * use their <code>toString()</code> method which might not be the best solution.
 *
 * Objects implementing the <code>Translatable</code> and <code>IResults</code> interface will be translated
 * and the translation will be set as the text.
 *
 */
public class TranslatableRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 8779842593752683344L;
	/**
	 * One combo box is shared by all editable cells. Every call resets its colors, selection and
	 * size, so no state carries over from the previous cell.
	 */
	private final JComboBox<Translatable> box;
	private final IModules modules;

	public TranslatableRenderer(final JComboBox<Translatable> cb) {
		// Without modules, IResults values are translated with null modules.
		this(cb, null);
	}
	
	public TranslatableRenderer(final JComboBox<Translatable> cb, final IModules modules) {
		super();
		this.box = cb;
		this.modules = modules;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		// The box's preferred height is reused for read-only labels, so rows look the same height
		// whether or not they are editable.
		final Dimension size = this.box.getPreferredSize();
		if (table.getModel().isCellEditable(row, column)) {
			// Editable cells are rendered with the combo box itself
			if (isSelected) {
				this.box.setBackground(table.getSelectionBackground());
				this.box.setForeground(table.getSelectionForeground());
			} else {
				this.box.setBackground(table.getBackground());
				this.box.setForeground(table.getForeground());
			}
			this.box.setSelectedItem(value);
			this.box.setSize(size);
			return this.box;
		} else {
			final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			String text;
			// IResults is checked before Translatable, so an object implementing both gets the
			// modules-aware translation.
			if (value instanceof IResults) {
				text = ((IResults)value).translate(this.modules);
			} else if (value instanceof Translatable) {
				text = ((Translatable)value).translate();
			} else if (value == null) {
				text = "";
			} else {
				text = value.toString();
			}
			label.setText(text);
			label.setPreferredSize(new Dimension(label.getPreferredSize().width, size.height));
			return label;
		}
		
	}
}
