/*
 * Observable model of the chart options dialog: it holds the chart being edited and announces each
 * dialog action to observers as a ChartOptionsMessages value.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.dk;

import de.syvalio.graph.plugins.chart.core.chart.IChart;

import java.util.Observable;

public class ChartOptionsDk extends Observable {

	private IChart chart;
	
	public void modifyChart(final IChart chart){
		// The chart is stored before observers are notified, so they can fetch it through
		// getChart.
		this.chart = chart;
		
		// Observable's notifyObservers does nothing unless setChanged was called first, so every
		// action below makes both calls.
		setChanged();
		notifyObservers(ChartOptionsMessages.displayOptions);
	}
	
	public IChart getChart(){
		return chart;
	}
	
	public void cancel(){
		setChanged();
		notifyObservers(ChartOptionsMessages.hide);
	}
	
	public void apply(){
		setChanged();
		notifyObservers(ChartOptionsMessages.apply);
	}
	
	public void ok(){
		setChanged();
		notifyObservers(ChartOptionsMessages.applyAndClose);
	}
	
}
