package de.syvalio.graph.plugins.chart;

import com.typesafe.config.Config;

import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.et.WufiDataChanged;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.plugins.IConfigurable;
import de.syvalio.graph.main.plugins.IConfigurableUpdate;
import de.syvalio.graph.main.plugins.IOnlineConfigurable;
import de.syvalio.graph.main.plugins.IPlugin;
import de.syvalio.graph.main.plugins.IPluginApplication;
import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.main.plugins.dt.CoreEvent;
import de.syvalio.graph.main.plugins.dt.PluginEvent;
import de.syvalio.graph.main.plugins.uc.PluginEventSender;
import de.syvalio.graph.main.util.guiutil.tree.TreeUtils;
import de.syvalio.graph.plugins.chart.core.ChartCoreFactory;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;
import de.syvalio.graph.plugins.chart.core.calculation.dt.XYDateDataItem;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IChartManager;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.chart.et.ChartTreeKey;
import de.syvalio.graph.plugins.chart.gui.export.PostProcessor;
import de.syvalio.graph.plugins.general.gridselection.GridMessages;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.gui.jfree.ChartPanelAdapter;
import de.syvalio.gui.translation.Translator;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeriesCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Plugin that shows Charts.
 */
public abstract class DefaultPlugin<T extends IConfigurableUpdate> extends PluginEventSender
		implements IPlugin, IOnlineConfigurable, IConfigurable, Observer {
	private static final Logger logger = LoggerFactory.getLogger(DefaultPlugin.class);

	/** name of the context menu action to delete the selected element. */
	private static final String DELETE = "delete";

	/** name of the context menu action to show options of the element. */
	private static final String OPTIONS = "options";

	/** name of the context menu action to recalculate the element. */
	private static final String RECALCULATE = "recalculate";

	/** name of the context menu action to rename the element. */
	private static final String RENAME = "rename";

	/** name of the context menu action to export the data to a new file. */
	private static final String EXPORT_DATA_1 = "exportdata1";

	/** name of the context menu action to export the data to a file and use a post processor. */
	private static final String EXPORT_DATA_POST_PROCESSOR_FILE = "exportdata2";

	/** name of the context menu action to export a screenshot of the selected element to a file. */
	private static final String EXPORT_PICTURE = "exportpicture";

	private static final String DIFF = "diff";

	/** name of the context menu action to export the data in an easy format to the clipboard. */
	private static final String EXPORT_CLIPBOARD = "exportclipboard";
	
	/** the level of a page in the chart plugins tree. */
	public static final int LEVEL_PAGE = 1;

	/** the level of a chart in the chart plugins tree. */
	public static final int LEVEL_CHART = 2;

	/** the level of a series in the chart plugins tree. */
	public static final int LEVEL_SERIES = 3;

	/** the level of the root in the chart plugins tree. */
	public static final int LEVEL_ROOT = 4;

	/** the level of the root of a plugin in the chart plugins tree. */
	public static final int LEVEL_CASE = 5;

	private final IExceptionHandler handler;

	private final IFileManager fileManager;
	/**
	 * Shared with subclasses; the plugin configuration calls are all delegated to it.
	 */
	protected final T config;

	private IChartManager chartManager;

	/**
	 * Built when the configuration loads; a subclass works with its managers, so no second set of
	 * managers competes for the trees.
	 */
	protected ChartCoreFactory factory;

	private TreePath currentPath;

	/**
	 * Holds one menu item per post processor.
	 */
	private EnumMap<PostProcessor, JMenuItem> postProcessorPanels = new EnumMap<PostProcessor, JMenuItem>(
			PostProcessor.class);

	/** indicates that the project has changed. */
	private volatile boolean projectChanged;

	private ChartPanelAdapter chartPanelAdapter;

	/**
	 * chartManager stays null until configurationLoaded has run.
	 */
	public DefaultPlugin(final IPluginApplication appl, T config) {
		this.handler = appl.getExceptionHandler();
		this.fileManager = appl.getFileManager();
		this.config = config;
	}

	@Override
	public Set<String> getConfigSections() {
		return config.getConfigSections();
	}

	@Override
	public void computeConfig(Config config) {
		this.config.computeConfig(config);
	}

	/**
	 * Builds the chart manager before the subclass hook runs, so configurationLoadedImpl can rely
	 * on it.
	 */
	@Override
	public final void configurationLoaded() {
		// generate chart manager
		factory = new ChartCoreFactory(handler, config.getUpdateModifier());
		chartManager = factory.getChartManager();

		configurationLoadedImpl();

	}

	protected abstract void configurationLoadedImpl();

	private ChartPanel createChartPanel(final IChartManager manager, final IChart chart) {
		ChartPanel panel = manager.getChartPanel(chart);
		return panel;
	}

	/**
	 * The next selection is taken before removal because it depends on the page's position in the
	 * tree.
	 */
	private void removePage(IPage page) {

		// get the next selection
		TreePath tp = TreeUtils.getNextSelection(page);

		chartManager.removePage(page);

		// post the delete message
		if (tp != null)
			firePluginEvent(PluginEvent.TreeElementDeleted, tp);

	}

	/**
	 * If the page is empty after removal, the page is removed instead, firing its own event and
	 * clearing the chart; otherwise only the chart's event is fired.
	 */
	private void removeChart(IChart chart, IPage page) {
		// get the next selection
		TreePath tp = TreeUtils.getNextSelection(chart);

		chartManager.removeChart(chart, page);

		// post the delete message if the chart isn't the only element on the
		// current page

		if (page != null && page.getCharts().isEmpty()) {
			removePage(page);
			chart.clear();
		} else if (tp != null) {
			firePluginEvent(PluginEvent.TreeElementDeleted, tp);
		}

	}

	/**
	 * Removal cascades upward: an emptied chart is removed, which may remove its page, and only
	 * the highest removed level fires a delete event.
	 */
	private void removeSeries(ISeries series, IChart chart, IPage page) {

		// get the next selection
		TreePath tp = TreeUtils.getNextSelection(series);

		chartManager.removeSeries(series, chart);

		// post the delete message
		if (chart != null && chart.getSeries().isEmpty()) {
			removeChart(chart, page);
		} else if (tp != null)
			firePluginEvent(PluginEvent.TreeElementDeleted, tp);

	}

	@Override
	public void update(Observable o, Object arg) {
		// Any notification marks the project as changed, even one that is not a GridMessages
		// value.
		projectChanged = true;

		if (!(arg instanceof GridMessages))
			return;

		final Expandable selected;

		switch ((GridMessages) arg) {
		case CREATE:
			if ((currentPath) == null) {
				selected = null;
				break;
			}

			ITreeElement el = (ITreeElement) (currentPath.getLastPathComponent());

			// Tree elements of other plugins are ignored.
			if (!Objects.equals(el.getValue(ChartTreeKey.PLUGIN), "chartplugin"))
				return;

			switch (el.getIntLevel()) {
			case LEVEL_CASE:
				selected = el.getDefaultValue();
				break;
			default:
				selected = el.getDefaultValue();
			}
			break;

		default:
			// do nothing
		}

	}

	/**
	 * called by {@link #coreEvent(CoreEvent, Object)}. Subclass can do more with the event.
	 *
	 * @param event
	 *            the message
	 * @param o
	 *            the object
	 */
	protected abstract void coreEventImpl(CoreEvent event, Object o);

	@SuppressWarnings("unused")
	@Override
	public Config changeConfig() {
		return config.changeConfig();
	}

	@SuppressWarnings("unused")
	@Override
	public Config convertConfigSection(Element node) {
		return config.convertConfigSection(node);
	}

	/**
	 * The base handling runs first, then the subclass hook is called for every event, including
	 * unhandled ones.
	 */
	@SuppressWarnings("unused")
	@Override
	public final void coreEvent(CoreEvent event, Object o) {
		switch (event) {
		case FileOpened:
			final IWufiData data = (IWufiData) o;
			// TODO Nutzung von Daten in Charts
			break;
		case FileChanged:
			// replace the old data with current data
			final WufiDataChanged changed = (WufiDataChanged) o;
			replaceChanged(changed, chartManager);
			break;
		case FileClosed:
			// The File was closed, so if the files are not used any more, we
			// delete them.
			final IWufiData data2 = (IWufiData) o;
			try {
				// The file is only removed when no series uses it; errors are logged so the
				// subclass hook still runs.
				if (!chartManager.isUsed(data2)) {
					fileManager.removeFile(data2);
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			break;
		case CancelCalculations:
			chartManager.cancelCalculations();
			break;
		default:
		}
		// call method of sub class
		coreEventImpl(event, o);

	}

	/**
	 * Swaps the old data for the current one by equals in every series of every page; series
	 * holding other data are left alone.
	 */
	void replaceChanged(WufiDataChanged changed, IChartManager chartManager) {
		IWufiData old = changed.getOld();
		IWufiData data = changed.getCurrent();
		for (IPage page : chartManager.getPages()) {
			for (IChart chart : page.getCharts()) {
				for (ISeries series : chart.getSeries()) {
					if (Objects.equals(series.getData(), old)) {
						series.setData(data);
					}
				}
			}

		}
	}

	@Override
	public String toString() {
		return "ChartPlugin";
	}

	/**
	 * Depth-first: a type is tested before its subtypes and the first match wins; null if nothing
	 * matches. The subtype tree must not contain cycles.
	 */
	private IType getTypeForName(String name, List<IType> types) {
		for (IType t : types) {
			if (Objects.equals(t.getName(), name)) {
				return t;
			}
			// Also test subtypes
			IType ty = getTypeForName(name, t.getSubtypes());
			if (ty != null)
				return ty;
		}
		return null;
	}

	/**
	 * checks if the selected tree element is exportable as template.
	 * 
	 * @param path
	 *            the selected tree element
	 * @return <code>true</code>, if the template is exportable
	 */
	public boolean isTemplateExportable(TreePath path) {
		if (path == null)
			return false;

		ITreeElement el = (ITreeElement) (path.getLastPathComponent());

		if (!Objects.equals(el.getValue(ChartTreeKey.PLUGIN), "chartplugin"))
			return false;

		// Only charts and series can be exported as templates.
		switch (el.getIntLevel()) {
		case LEVEL_PAGE:
			return false;
		case LEVEL_CHART:
			return true;
		case LEVEL_SERIES:
			return true;
		default:
			return false;
		}
	}

	/**
	 * checks if the selected tree element is printable via standard print job.
	 * 
	 * @param path
	 *            the selected tree element
	 * @return <code>true</code>, if the element can be printed
	 */
	public boolean useStdPrint(TreePath path) {

		if (path == null)
			return false;

		ITreeElement el = (ITreeElement) (path.getLastPathComponent());

		return Objects.equals(el.getValue(ChartTreeKey.PLUGIN), "chartplugin");

	}

	/**
	 * checks if the selected tree element is exportable via the standard picture export.
	 * 
	 * @param path
	 *            the selected tree element
	 * @return <code>true</code>, if the element can be exported via the standard picture export
	 */
	public boolean useStdPictureExport(TreePath path) {
		if (path == null)
			return false;

		ITreeElement el = (ITreeElement) (path.getLastPathComponent());

		return Objects.equals(el.getValue(ChartTreeKey.PLUGIN), "chartplugin");
	}

	/**
	 * True only for a weighted-average series whose x/y result types are ksTeta and ksRH in either
	 * order and whose first data item is an XYDateDataItem. The dataset must be an
	 * XYSeriesCollection.
	 */
	private boolean withPostProcessorExport(ISeries series) {
		Map<String, Object> options = series.getOptions();
		Object module = options.get("module");
		Object resx = options.get("restypex");
		Object resy = options.get("restypey");

		if (module == null || resx == null || resy == null)
			return false;

		if (!Objects.equals(module, ChartModules.XYWeightedAverage))
			return false;

		if ((Objects.equals(resx, OneArrayResults.ksTeta) && Objects.equals(resy, OneArrayResults.ksRH))
				|| (Objects.equals(resx, OneArrayResults.ksRH) && Objects.equals(resy, OneArrayResults.ksTeta))) {
			XYSeriesCollection col = (XYSeriesCollection) series.getDataset();
			// An empty collection or an empty first series yields false.
			if (col.getSeriesCount() > 0 && col.getSeries(0).getItemCount() > 0)
				return col.getSeries(0).getDataItem(0) instanceof XYDateDataItem;

		}
		return false;
	}

	private boolean withPostProcessorExport(IChart chart) {
		// Only charts holding exactly one series qualify.
		return chart.getSeries().size() == 1 && withPostProcessorExport(chart.getSeries().get(0));
	}

	@Override
	public boolean hasProjectChanged() {
		// The manager is only consulted once configurationLoaded has created it.
		return projectChanged
				|| (this.chartManager != null && this.chartManager.hasProjectChanged());
	}

	private void rename(final Expandable selected) {
		final String old = selected.getName();
		final String s = (String) JOptionPane.showInputDialog(null,
				Translator.translate("chartplugin.dialog.rename.message"),
				Translator.translate("chartplugin.dialog.rename.title"), JOptionPane.PLAIN_MESSAGE, null, null, old);

		// A cancelled dialog returns null; empty or unchanged names are ignored, so the project is
		// only marked changed by a real rename of both the object and its tree element.
		if (s != null && !s.isEmpty()) {
			if (!Objects.equals(s, old)) {
				projectChanged = true;
				selected.setName(s);
				selected.getTreeElement().setName(s);
			}
		}
	}

	private Expandable getParent(TreePath path) {
		// The path must have a parent path.
		return ((ITreeElement) path.getParentPath().getLastPathComponent()).getDefaultValue();

	}
	

}
