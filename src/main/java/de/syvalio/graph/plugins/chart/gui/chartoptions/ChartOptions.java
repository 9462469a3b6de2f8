/*
 * Creates the options model and its presenter as a pair, then forwards each chart that should be
 * edited to the model.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions;

import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.gui.chartoptions.dk.ChartOptionsDk;
import de.syvalio.graph.plugins.chart.gui.chartoptions.pr.ChartOptionsPr;

public class ChartOptions {

	private final ChartOptionsDk dk;
	
	public ChartOptions(){
		dk = new ChartOptionsDk();
		new ChartOptionsPr(dk);
	} 

	public void modifyChart(final IChart chart){
		dk.modifyChart(chart);
	}

}
