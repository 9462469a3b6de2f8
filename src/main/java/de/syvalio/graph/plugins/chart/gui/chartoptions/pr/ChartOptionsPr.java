/*
 * Frame that shows chart settings in tabs and is driven by messages from ChartOptionsDk. The
 * apply, OK and cancel buttons only forward to dk, and dk then notifies this observer. update()
 * does the work. On displayOptions it rebuilds every tab from dk's chart and registers each tab's
 * panel in the modifier set. On apply or applyAndClose it asks each registered panel to write its
 * changes, and on hide it calls revert on them and hides the frame. The modifier set thus matches
 * the tabs built by the last displayOptions.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.pr;

import de.syvalio.graph.main.gui.config.WindowPositionConfig;
import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.gui.chartoptions.dk.ChartOptionsDk;
import de.syvalio.graph.plugins.chart.gui.chartoptions.dk.ChartOptionsMessages;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.IChartModifier;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.axis.AxisPanel;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.series.SeriesForm;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.seriesorder.SeriesOrder;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.translation.Translator;
import de.syvalio.graph.main.util.guiutil.GuiUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Presenter for the ChartOptions
 *
 */
public class ChartOptionsPr extends JFrame implements Observer
{
	private static final long serialVersionUID = 971612370314492725L;
	
	// controls
	private final JTabbedPane tp;
	
	// buttons
	private final JButton applyButton;
	private final JButton okButton;
	private final JButton cancelButton;
	private final JButton helpButton;
	
	// data
	private final ChartOptionsDk dk;
	
	/**
	 * Holds every panel built for the current display: the domain axis, each range axis, the
	 * series order and each series form; it is cleared and refilled on each displayOptions.
	 */
	private final Set<IChartModifier> modifier;
	
	/**
	 * Set after the first display, so the frame is placed on the configured monitor once and later
	 * displays keep its position.
	 */
	private boolean fixedPosition;
	
	public ChartOptionsPr(ChartOptionsDk dk) throws HeadlessException
	{
		// general properties
		GuiUtil.setIconImage(this);
		
		// data
		this.dk = dk;
		// The frame reacts to dk only through these notifications; the buttons below never change
		// the view themselves.
		dk.addObserver(this);
		modifier = new HashSet<>(8);
		
		// controls
		tp = new JTabbedPane();
		
		// buttons
		applyButton = new JTranslatedButton("button.apply");
		applyButton.addActionListener((ActionEvent e) -> dk.apply());
		
		okButton = new JTranslatedButton("button.ok");
		okButton.addActionListener((ActionEvent e) -> dk.ok());
		
		cancelButton = new JTranslatedButton("button.cancel");
		cancelButton.addActionListener((ActionEvent e) -> dk.cancel());
		
		final Action helpAction = JHelpAction.getShowIDInstance(Translator.translate("maingraphic.help"), "trDiagrammeinstellungenChartsettings");
		helpButton = new JButton(helpAction);
		
		setTitle(Translator.translate("chartoptions.title"));
		setLayoutAndComponents();
		
		JHelpAction.setHelpIdforComponent(this, "trDiagrammeinstellungenChartsettings");
	}
	
	/**
	 * Set layout manager and add all components
	 */
	private void setLayoutAndComponents()
	{
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		setLayout(gridBag);
		
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.CENTER;
		
		// The tab pane spans all five columns of row 0 and takes all spare height. In row 1 the
		// empty panel at column 0 takes all spare width, which pushes help, apply, cancel and OK
		// to the right.
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 5;
		c.weightx = 0;
		c.weighty = 1;
		add(tp);
		gridBag.setConstraints(tp, c);
		
		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		JPanel jp = new JPanel();
		add(jp);
		gridBag.setConstraints(jp, c);
		
		c.gridx = 1;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(helpButton);
		gridBag.setConstraints(helpButton, c);
		
		c.gridx = 2;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(applyButton);
		gridBag.setConstraints(applyButton, c);
		
		c.gridx = 3;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(cancelButton);
		gridBag.setConstraints(cancelButton, c);
		
		c.gridx = 4;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		add(okButton);
		gridBag.setConstraints(okButton, c);
		
		pack();
	}

	@Override
	public void update(Observable o, Object arg)
	{
		// Arguments that are not ChartOptionsMessages are ignored.
		if (arg instanceof ChartOptionsMessages)
		{
			final ChartOptionsMessages message = (ChartOptionsMessages) arg;

			switch (message)
			{
			case displayOptions:
				IChart chart = dk.getChart();
				
				// Old panels and tabs are dropped before rebuilding, so apply and hide reach only
				// the panels now shown.
				modifier.clear();
				tp.removeAll();
				
				// Add domain axis
				AxisPanel ap = new AxisPanel();
				modifier.add(ap);
				ap.modify(chart, 0, true);
				JHelpAction.setHelpIdforComponent(ap, "trDiagrammeinstellungenChartsettings_pre:sec:chartSettingsDomain");
				tp.addTab(Translator.translate("chartoptions.tabs.domainaxis"), ap);
				
				// Add range axis
				final JTabbedPane tp2 = new JTabbedPane();
				// One sub-tab is added per range axis, numbered from 1: with two axes, indices 0
				// and 1 give tabs formatted with 1 and 2.
				for (int i = 0; i < chart.getRangeAxisCount(); i++)
				{
					ap = new AxisPanel();
					modifier.add(ap);
					ap.modify(chart, i, false);
					tp2.addTab(String.format(Translator.translate("chartoptions.tabs.rangeaxisn"), i+1), ap);
				}
				tp.addTab(Translator.translate("chartoptions.tabs.rangeaxes"), tp2);
				JHelpAction.setHelpIdforComponent(tp2, "trDiagrammeinstellungenChartsettings_pre:sec:chartSettingsRange");
				
				// Add series
				final JTabbedPane tp3 = new JTabbedPane();
				JHelpAction.setHelpIdforComponent(tp3, "trDiagrammeinstellungenChartsettings_sec:chartSettingsSeries");
				// The order tab comes first among the series tabs, followed by one SeriesForm per
				// series in the chart's list order.
				final SeriesOrder so = new SeriesOrder();
				modifier.add(so);
				so.modify(chart);
				JHelpAction.setHelpIdforComponent(so, "trDiagrammeinstellungenChartsettings_pre:sec:chartSettingsSeriesOrder");
				tp3.addTab(Translator.translate("chartoptions.tabs.seriesorder"), so);
				final List<ISeries> series = chart.getSeries();
				for (int i = 0; i < series.size(); i++)
				{
					final SeriesForm sp = new SeriesForm(chart, series.get(i));
					modifier.add(sp);
					final JPanel spRoot = sp.getRoot();
					JHelpAction.setHelpIdforComponent(spRoot, "trDiagrammeinstellungenChartsettings_pre:sec:chartSettingsSeriesNumber");
					tp3.addTab(String.format(Translator.translate("chartoptions.tabs.seriesn"), i+1), spRoot);
				}
				tp.addTab(Translator.translate("chartoptions.tabs.series"), tp3);
				
				pack();
				if (!fixedPosition)
				{
					GuiUtil.adjustScreen(WindowPositionConfig.monitorNumber().getValue(), this);
					fixedPosition = true;
				}
				setVisible(true);
				break;
			case hide:
				for (IChartModifier cm : modifier)
				{
					cm.revert();
				}
				setVisible(false);
				break;
			case apply:
				boolean vis = true;
				for (IChartModifier cm : modifier)
				{
					// Because && short-circuits, once a panel returns false the remaining panels
					// are not asked to modify; a HashSet gives no fixed order, so which panels ran
					// before the failure is not defined.
					vis = vis && cm.modify();
				}
				if (!vis)
				{
					showError();
				}
				break;
			case applyAndClose:
				vis = true;
				for (IChartModifier cm : modifier)
				{
					vis = vis && cm.modify();
				}
				if (!vis)
				{
					showError();
				}
				// If all panels succeed, vis stays true and the frame hides; any failure shows the
				// error and keeps the frame open.
				setVisible(!vis);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * User message
	 */
	private void showError()
	{
		// Shows a modal error dialog over this frame with a translated message and title.
		JOptionPane.showMessageDialog(this, Translator.translate("chartoptions.error.modify"), Translator.translate("error.title"), JOptionPane.ERROR_MESSAGE);
	}
}
