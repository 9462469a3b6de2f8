package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.seriesorder;

import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.IChartModifier;

/**
 * Modifier to reorder the series
 * 
 *
 */
public interface ISeriesOrder extends IChartModifier
{
	/**
	 * Initialize the content of this modifier with the given chart
	 * 
	 * @param chart
	 */
	void modify(IChart chart);
}
