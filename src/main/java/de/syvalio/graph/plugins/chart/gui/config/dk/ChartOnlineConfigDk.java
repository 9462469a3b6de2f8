/*
 * Stands between the settings panel and a ConfigurableChart: each getter reads straight from the
 * config, and each setter writes only when the value differs. Strings and lists are compared with
 * Objects.equals, so null is handled. As an Observable it relays apply and cancel to its
 * observers, which do the actual copying, and updateCharts then redraws through both chart
 * managers.
 */
package de.syvalio.graph.plugins.chart.gui.config.dk;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.chart.core.chart.IChartManager;
import de.syvalio.graph.plugins.chart.core.pluginactions.uc.ConfigurableChart;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;

public class ChartOnlineConfigDk extends Observable {
	private final ConfigurableChart config;
	private final IExceptionHandler handler;
	
	private IChartManager systemChartManager;
	private IChartManager chartManager;
	
	public ChartOnlineConfigDk(ConfigurableChart config,
								IExceptionHandler handler,
								IChartManager systemChartManager,
								IChartManager chartManager) {
		this.config = config;
		this.handler = handler;
		this.systemChartManager = systemChartManager;
		this.chartManager = chartManager;
	}
	
	public IExceptionHandler getExceptionHandler() {
		return handler;
	}
	
	public int getUpdateModifier() {
		return config.getUpdateModifier();
	}
	
	/**
	 * Every setter below follows the same pattern: an equal value leaves the config untouched and
	 * no config setter is called.
	 */
	public void setUpdateModifier(int value) {
		if (config.getUpdateModifier() != value)
			config.setUpdateModifier(value);
	}
	
	public int getLabelSize() {
		return config.getLabelsize();
	}
	
	public void setLabelSize(int value) {
		if (config.getLabelsize() != value)
			config.setLabelsize(value);
	}
	
	public int getLegendSize() {
		return config.getLegendsize();
	}
	
	public void setLegendSize(int value) {
		if (config.getLegendsize() != value)
			config.setLegendsize(value);
	}
	
	public int getTitleSize() {
		return config.getTitlesize();
	}
	
	public void setTitleSize(int value) {
		if (config.getTitlesize() != value)
			config.setTitlesize(value);
	}
	
	public int getTickCount() {
		return config.getTickcount();
	}
	
	public void setTickCount(int value) {
		if (config.getTickcount() != value)
			config.setTickcount(value);
	}
	
	public int getTickSize() {
		return config.getTicksize();
	}
	
	public void setTickSize(int value) {
		if (config.getTicksize() != value)
			config.setTicksize(value);
	}
	
	public String getDefaultDateFormat() {
		return config.getDefaultdateformat();
	}
	
	public void setDefaultDateFormat(String value) {
		if (!Objects.equals(config.getDefaultdateformat(), value))
			config.setDefaultdateformat(value);
	}
	
	/**
	 * Returns a new list, so callers may change it without touching the config's list.
	 */
	public List<String> getDateFormats() {
		return new ArrayList<>(config.getDateFormats());
	}
	
	/**
	 * List equality depends on order, so the same formats in a new order count as a change and are
	 * written.
	 */
	public void setDateFormats(List<String> value) {
		if (!Objects.equals(config.getDateFormats(), value))
			config.setDateFormats(value);
	}
	
	public String getDefaultExportFormat() {
		return config.getDefaultExportFormat();
	}
	
	public void setDefaultExportFormat(String value) {
		if (!Objects.equals(config.getDefaultExportFormat(), value))
			config.setDefaultExportFormat(value);
	}
	
	public boolean getRememberGrid() {
		return config.rememberPositions();
	}
	
	public void setRememberGrid(boolean value) {
		if (config.rememberPositions() != value)
			config.setRememberPositions(value);
	}
	
	/**
	 * Does nothing unless both managers were supplied; otherwise the system charts are updated
	 * first, then the others.
	 */
	public void updateCharts() {
		if (systemChartManager != null && chartManager != null) {
			systemChartManager.updateCharts();
			chartManager.updateCharts();
		}
	}
	
	public void applyChanges() {
		// The changed flag must be set first, since Observable.notifyObservers sends nothing while
		// it is clear; notifying clears it again.
		setChanged();
		notifyObservers(ChartOnlineConfigMessages.apply);
	}
	
	public void cancelChanges() {
		setChanged();
		notifyObservers(ChartOnlineConfigMessages.cancel);
	}
}
