/*
 * Presents the chart settings as one tab of the online configuration dialog. Each
 * getConfigureComponent call builds a new data holder from the stored config, handler and chart
 * managers, plus a panel that observes that holder, and returns the panel. applyChanges and
 * cancelChanges go through that holder, which tells the panel to save or reload. hide drops both,
 * so apply and cancel need a getConfigureComponent call since the last hide.
 */
package de.syvalio.graph.plugins.chart.gui.config;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.plugins.IOnlineConfigurable;
import de.syvalio.graph.plugins.chart.core.chart.IChartManager;
import de.syvalio.graph.plugins.chart.core.pluginactions.uc.ConfigurableChart;
import de.syvalio.graph.plugins.chart.gui.config.dk.ChartOnlineConfigDk;
import de.syvalio.graph.plugins.chart.gui.config.pr.ChartOnlineConfigPr;
import de.syvalio.gui.translation.Translator;

import javax.swing.JComponent;

public class ChartOnlineConfig implements IOnlineConfigurable {
	private final ConfigurableChart config;
	private final IExceptionHandler handler;
	
	private IChartManager systemChartManager;
	private IChartManager chartManager;
	
	private ChartOnlineConfigDk dk;
	private ChartOnlineConfigPr pr;
	
	public ChartOnlineConfig(ConfigurableChart config,
							  IExceptionHandler handler) {
		this.config = config;
		this.handler = handler;
	}
	
	@Override
	public void applyChanges() {
		dk.applyChanges();
	}
	
	@Override
	public void cancelChanges() {
		dk.cancelChanges();
	}
	
	@Override
	public void hide() {
		dk = null;
		pr = null;
	}
	
	@Override
	public JComponent getConfigureComponent() {
		dk = new ChartOnlineConfigDk(config,
									  handler,
									  systemChartManager,
									  chartManager);
		pr = new ChartOnlineConfigPr(dk);
		return pr;
	}
	
	@Override
	public String getTabName() {
		return Translator.translate("config.online.name.chart");
	}
	
	/**
	 * Only holders built after this call get these managers; an open tab keeps the managers it was
	 * given.
	 */
	public void setChartManagers(IChartManager systemChartManager,
								  IChartManager chartManager) {
		this.systemChartManager = systemChartManager;
		this.chartManager = chartManager;
	}
	
}
