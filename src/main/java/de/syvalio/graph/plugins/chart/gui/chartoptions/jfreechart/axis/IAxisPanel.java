package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.axis;

import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.IChartModifier;

/**
 * shows a view for the implemented axis and modifies it
 *
 */
public interface IAxisPanel extends IChartModifier {

	/**
	 * load values from the axis of the chart into the view
	 * @param chart
	 * @param index 
	 * @param isX 
	 */
	public void modify(IChart chart, int index, boolean isX);

}
