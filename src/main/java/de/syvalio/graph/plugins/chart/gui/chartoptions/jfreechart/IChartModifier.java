package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart;

/**
 * Modifies the chart somehow and can revert that afterwards.
 */
public interface IChartModifier {

	/**
	 * modify the chart (remember everything to revert)
	 * @return true if modified, else false
	 */
	public boolean modify();

	/**
	 * revert the changes produced by modify
	 */
	public default void revert() {
	}

}
