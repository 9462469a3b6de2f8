package de.syvalio.graph.plugins.isoline.core.tree.et;

import de.syvalio.graph.main.plugins.dt.SimpleTreeElement;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.et.ChartTreeKey;

/**
 * {@code SimpleTreeElement} for the connection of {@link IsoLineTreeElement}s with the {@link Expandable} interface.
 *
 */
public class IsoLineTreeElement extends SimpleTreeElement {

	/**
	 * Plugin name and help id are fixed for every iso line tree element.
	 */
	public IsoLineTreeElement(Expandable line) {
		super(ChartTreeKey.LINE, line);
		this.setValue(ChartTreeKey.PLUGIN, "IsoLinePlugin");
		this.setValue(ChartTreeKey.HELP_ID, "trHauptfensterMainWindow_pre:sec:isoline");
		// Links the line back to this element, so the two refer to each other.
		line.setTreeElement(this);
	}

}
