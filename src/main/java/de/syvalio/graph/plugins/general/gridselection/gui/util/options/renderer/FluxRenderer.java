package de.syvalio.graph.plugins.general.gridselection.gui.util.options.renderer;

import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.gui.translation.Translatable;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List renderer for result combos. Results are named for the module (for example its own flux
 * labels), other Translatables by their own translation.
 */
public class FluxRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = -4334540447180870164L;
	private final IModules module;

	public FluxRenderer(final IModules module) {
		super();
		this.module = module;
	}

	@Override
	public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
			final boolean isSelected, final boolean cellHasFocus) {
		final String text;
		if (value instanceof IResults) {
			text = ((IResults) value).translate(this.module);
		} else if (value instanceof Translatable) {
			text = ((Translatable) value).translate();
		} else {
			text = value == null ? "" : value.toString();
		}
		return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
	}
}
