/*
 * Connects isoline charts to the host application: tree entries, context menus, chart panels,
 * configuration, project saving and templates. configurationLoadedImpl must run first, since it
 * builds the factory, grid selection, line manager, saveable, template manager and online config
 * that most other methods use. A menu action goes through action(), which stores currentPath and
 * level and opens the grid selection dialog. The GridSelection then notifies update(), which reads
 * those two fields to create a new line or replace the selected one. The projectChanged flag is
 * set by actions and grid messages and cleared on load, save and project close.
 */
package de.syvalio.graph.plugins.isoline;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.awt.GLJPanel;
import com.typesafe.config.Config;

import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.WufiDataChanged;
import de.syvalio.graph.main.core.data.et.WufiException;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.plugins.IConfigurable;
import de.syvalio.graph.main.plugins.IExportable;
import de.syvalio.graph.main.plugins.IGlobalData;
import de.syvalio.graph.main.plugins.IOnlineConfigurable;
import de.syvalio.graph.main.plugins.IPlugin;
import de.syvalio.graph.main.plugins.IPluginApplication;
import de.syvalio.graph.main.plugins.ISaveable;
import de.syvalio.graph.main.plugins.ITemplate;
import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.main.plugins.dt.CoreEvent;
import de.syvalio.graph.main.plugins.dt.PluginEvent;
import de.syvalio.graph.main.plugins.dt.SimpleTreeElement;
import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.main.util.guiutil.tree.TreeUtils;
import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.graph.plugins.chart.DefaultPlugin;
import de.syvalio.graph.plugins.chart.core.chart.et.ChartTreeKey;
import de.syvalio.graph.plugins.general.gridselection.GridMessages;
import de.syvalio.graph.plugins.general.gridselection.GridSelection;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.isoline.core.IsoLineCoreFactory;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineManager;
import de.syvalio.graph.plugins.isoline.core.pluginactions.uc.ConfigurableIsoLine;
import de.syvalio.graph.plugins.isoline.core.tree.et.IsoLineTreeElement;
import de.syvalio.graph.plugins.isoline.gui.config.IsoLineOnlineConfig;
import de.syvalio.graph.plugins.isoline.gui.opengl.GLChartPanel;
import de.syvalio.util.gui.FunctionalActionBuilder;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import jiconfont.icons.FontAwesome;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

//#Kap:Plugin-Mechanismus
/**
 * Das ISOLinePlugin dient der Verarbeitung von ISOLine-Bildern, also von ISOLine-Diagrammen. Nach Erzeugen legt es ein
 * passendes Element im Baum ab. Innerhalb von Optionen kann die Editierung des entsprechenden ISOLines erfolgen.
 */
// #Ende
public class ISOLinePlugin extends DefaultPlugin<ConfigurableIsoLine>
		implements IPlugin, IConfigurable, ISaveable, IExportable, ITemplate, IOnlineConfigurable, Observer {
	private final static Logger logger = LoggerFactory.getLogger(ISOLinePlugin.class);
	/**
	 * Tree elements whose ChartTreeKey.PLUGIN value equals this string are treated as belonging to
	 * this plugin by the path checks below.
	 */
	private final static String PLUGIN = "IsoLinePlugin";
	private final static String CREATE = "create";
	private final static String OPTIONS = "options";
	private final static String DELETE = "delete";
	private final IGlobalData globaldata;
	private final IExceptionHandler handler;
	private final IFileManager fileman;
	private IsoLineCoreFactory fac;
	private GridSelection grid;
	private IIsoLineManager isomanager;
	/**
	 * Set by action() and read later by update() when the grid dialog reports CREATE.
	 */
	private TreePath currentPath;
	/**
	 * 0 means update() creates a new line and ignores currentPath; 1 means it replaces the line
	 * stored in the element at currentPath.
	 */
	private int level;
	private ISaveable saveable;
	private ITemplate template;
	private IsoLineOnlineConfig onlineConfig;
	/**
	 * Volatile because it is written from menu actions, grid callbacks and core events;
	 * hasProjectChanged ORs it with the manager's own flag.
	 */
	private volatile boolean projectChanged;

	/**
	 * Only caches application services here; fac, grid, isomanager, saveable, template and
	 * onlineConfig stay null until configurationLoadedImpl runs.
	 */
	public ISOLinePlugin(IPluginApplication appl) {
		super(appl, new ConfigurableIsoLine());
		this.globaldata = appl.getGlobalData();
		this.handler = appl.getExceptionHandler();
		this.fileman = appl.getFileManager();
	}

	@Override
	public Set<String> getConfigSections() {
		return ((ConfigurableIsoLine) config).getConfigSections();
	}

	@Override
	public void computeConfig(final Config config) {
		this.config.computeConfig(config);
	}

	@Override
	public void configurationLoadedImpl() {
		config.configurationLoaded();
		// The factory comes first because the grid selection data, manager, saveable and template
		// manager are all taken from it.
		fac = new IsoLineCoreFactory(handler, fileman);
		grid = new GridSelection(fileman, fac.getIsoLineGridSelectionData(), handler, config.getGridConfiguration());
		// Registering as observer is what routes the grid dialog's GridMessages into update().
		grid.addObserver(this);
		isomanager = fac.getIsoLineManager();
		saveable = fac.getSavealbe();

		template = fac.getTemplateManager();
		onlineConfig = new IsoLineOnlineConfig(config, handler);
		// Warms up OpenGL in the background once the UI is idle. It polls the AWT event queue
		// every 20 ms, and any pending event resets the counter. So it waits for ten empty polls
		// in a row, about 200 ms of quiet, before loading anything.
		new Thread(() -> {
			final EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
			int counter = 0;
			while (counter < 10) {
				try {
					TimeUnit.MILLISECONDS.sleep(20);
				} catch (final InterruptedException e) {

				}
				if (eventQueue.peekEvent() == null) {
					counter++;
				} else {
					counter = 0;
				}
			}
			// In Swing mode, a throwaway GLJPanel is created on the event dispatch thread and then
			// discarded.
			if (((ConfigurableIsoLine) config).isUseSwing()) {
				SwingUtilities.invokeLater(() -> {
					logger.debug("loading GLJPanel");
					new GLJPanel();
					logger.debug("done");
				});
			} else {
				// Each stage uses SwingUtilities::invokeLater as its executor, so the three stages
				// (profile, capabilities, canvas) run one after another on the event dispatch
				// thread. The created objects are not kept.
				CompletableFuture.supplyAsync(() -> {
					logger.debug("preload GLProfile");
					try {
						logger.trace("disabling OpenGLES");
						// Set inside the first stage, before GLProfile.getDefault() is called in
						// this chain.
						System.setProperty("jogl.disable.opengles", "true");
						logger.trace("disabled OpenGLES");
					} catch (final Exception ex) {
						logger.error(ex.getMessage(), ex);
					}
					return GLProfile.getDefault();
				}, SwingUtilities::invokeLater).thenApplyAsync((e) -> {
					logger.debug("loading GLCapabilities");
					final GLCapabilities caps = new GLCapabilities(e);
					caps.setSampleBuffers(true);
					caps.setNumSamples(caps.getNumSamples());
					return caps;
				}, SwingUtilities::invokeLater).thenAcceptAsync((caps) -> {
					logger.debug("loading GLCanvas");
					new GLCanvas(caps);
					logger.debug("done");
				}, SwingUtilities::invokeLater);
			}
		}).start();
	}

	@Override
	public Config changeConfig() {
		return config.changeConfig();
	}

	@Override
	public Config convertConfigSection(final Element node) {
		return config.convertConfigSection(node);
	}

	@Override
	public List<Action> getActionsForPath(final TreePath path, final boolean isUser) {
		// A null path is the root context menu: users get a single create action, and non-user
		// calls fall through to return null.
		if (path == null) {
			if (isUser) {
				globaldata.requestData(null, "currentdata");
				final IWufiData data = (IWufiData) globaldata.getValue("currentdata");
				// One-dimensional data yields no menu at all rather than a disabled entry.
				if ((data != null) && data.is1D()) {
					return null;
				}
				final List<Action> tmp = new ArrayList<>();
				// action() takes an Integer level, and the supplier here gives 0, so creating from
				// the root later makes update() build a new line.
				Action menuAction = new FunctionalActionBuilder().translationKey("isolineplugin.create")
						.helpId("trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:isolineType")
						.actionCommand(CREATE).create(this::action, () -> 0);
				// The create entry stays visible but disabled when no current data exists or it
				// holds no data.
				final boolean ok = (data != null) && data.hasData();
				menuAction.setEnabled(ok);
				tmp.add(menuAction);
				return tmp;
			}
		} else {
			final Object lastComponent = path.getLastPathComponent();
			// Paths ending in a non-ITreeElement, or in an element of another plugin, get no
			// actions from this plugin.
			if (!(lastComponent instanceof ITreeElement)) {
				return null;
			}
			final ITreeElement element = (ITreeElement) lastComponent;

			final Object pluginName = element.getValue(ChartTreeKey.PLUGIN);
			if (!Objects.equals(PLUGIN, pluginName)) {
				return null;
			}
			final List<Action> tmp = new ArrayList<>();
			// Options and delete supply level 1, so a later CREATE message from the grid replaces
			// the line at the current path.
			Action menuAction = new FunctionalActionBuilder().translationKey(OPTIONS).iconCode(FontAwesome.COG)
					.actionCommand(OPTIONS)
					.helpId("trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:isolineType")
					.create(this::action, () -> 1);
			tmp.add(menuAction);
			// Delete is offered only for user calls; options is offered for both.
			if (isUser) {
				menuAction = new FunctionalActionBuilder().translationKey(DELETE)
						.iconCode(FontAwesome.MINUS, Color.red.darker()).actionCommand(DELETE)
						.accelerator(GuiUtil.deleteKeyStroke()).helpId("trHauptfensterMainWindow_pre:sec:current")
						.create(this::action, () -> 1);
				tmp.add(menuAction);
			}
			return tmp;
		}
		return null;
	}

	@Override
	public JComponent getComponentForPath(final TreePath path) {
		if (path == null) {
			return null;
		}
		final ITreeElement element = (ITreeElement) path.getLastPathComponent();
		final String pluginName = (String) element.getValue(ChartTreeKey.PLUGIN);
		// The element's default value is the isoline collection; a fresh GLChartPanel is built on
		// every call.
		if (Objects.equals(PLUGIN, pluginName)) {
			//TODO Reactivate stored Zoom Elements
			final IIsoLineCollection line = (IIsoLineCollection) element.getDefaultValue();
			final GLChartPanel panel = new GLChartPanel(line, config.isUseSwing());
			JHelpAction.setHelpIdforComponent(panel, "trHauptfensterMainWindow_pre:sec:isolineFunctions");
			return panel;
		}
		return null;
	}

	@Override
	//TODO Check when Chart and DataType closes for ISOLine
	public List<ITreeElement> getTreeElements(final boolean isUser) {
		// Builds a new IsoLineTreeElement for each managed line on each user call; non-user calls
		// get null.
		if (isUser) {
			final Iterator<IIsoLineCollection> it = isomanager.getIsoLines().iterator();
			final List<ITreeElement> elements = new ArrayList<>();
			while (it.hasNext()) {
				final IIsoLineCollection line = it.next();
				final ITreeElement el = new IsoLineTreeElement(line);
				elements.add(el);
			}
			return elements;
		}
		return null;
	}

	@Override
	protected void coreEventImpl(final CoreEvent event, final Object eventData) {
		switch (event) {
			// Lines bound to the replaced data object are rebound to its successor, so they keep
			// their positions and options.
			case FileChanged:
				final WufiDataChanged changed = (WufiDataChanged) eventData;
				final IWufiData old = changed.getOld();
				final IWufiData current = changed.getCurrent();
				for (final IIsoLineCollection line : isomanager.getIsoLines()) {
					if (Objects.equals(line.getData(), old)) {
						line.setData(current);
					}
				}
				break;
			case FileClosed:
				final IWufiData data = (IWufiData) eventData;
				// Matching lines are collected first and removed afterwards, so the manager's
				// collection is not modified while it is being iterated.
				final Set<IIsoLineCollection> removeLines = new HashSet<>(16);
				for (final IIsoLineCollection line : isomanager.getIsoLines()) {
					if (Objects.equals(line.getData(), data)) {
						removeLines.add(line);
					}
				}
				for (final IIsoLineCollection line : removeLines) {
					isomanager.removeLine(line);
				}
				break;
			// Both the local flag and the manager's flag are reset so an emptied project does not
			// report unsaved changes.
			case ProjectClosed:
				isomanager.clear();
				projectChanged = false;
				isomanager.resetProjectChanged();
				break;
			default:
				break;

		}
	}

	@Override
	public void update(final Observable observable, final Object arg) {
		//Vom GridSelection zurückkommende Ereignisse behandeln
		if (!(arg instanceof GridMessages)) {
			return;
		}
		projectChanged = true;
		switch ((GridMessages) arg) {
			case CREATE:
				TreePath tp = currentPath;
				// With level 0, the stored path is dropped, so a root-menu create always makes a
				// new line even if a tree element was selected.
				if (this.level == 0) {
					tp = null;
				}
				int level;
				IIsoLineCollection selected = null;

				if (tp == null) {
					level = 0;
				} else {
					final ITreeElement el = (ITreeElement) tp.getLastPathComponent();

					// If the element at currentPath is not an isoline, update returns without
					// creating anything, although projectChanged has already been set.
					if (Objects.equals(el.getValue(ChartTreeKey.PLUGIN), PLUGIN)) {
						level = 1;
						selected = (IIsoLineCollection) el.getValue(ChartTreeKey.LINE);
					} else {
						return;
					}
				}
				// Data, options and positions are read from the grid dialog's current state after
				// the user confirmed it.
				final IWufiData data = grid.getData();
				final Map<String, Object> options = grid.getOptions();
				final Set<Selection> positions = grid.getPositions();
				switch (level) {
					case 0: {
						final IIsoLineCollection line = isomanager.createIsoLine(data, positions, options);
						// A new line is announced with its own tree element so the host can insert
						// it.
						firePluginEvent(PluginEvent.NewTreeElement, line.getTreeElement());
					}
					break;
					case 1: {
						final IIsoLineCollection line =
								isomanager.replaceIsoLine(selected, data, positions, options);
						// A replaced line is announced by its tree path, built from a
						// SimpleTreeElement wrapper of the returned line.
						firePluginEvent(PluginEvent.TreeElementUpdated, TreeUtils.getPath(SimpleTreeElement.from(line)));
					}
					break;
					default:
						//TODO Fehler
						break;
				}
				break;
			default:
				//TODO Exception
				break;
		}
	}

	@Override
	public String getSection() {
		return saveable.getSection();
	}

	@Override
	public void loadXML(final XMLStreamReader reader, final File file, final boolean validCase)
			throws XMLStreamException, IOException, WufiException {
		// A freshly loaded project starts clean, so both change flags are cleared after
		// delegation.
		saveable.loadXML(reader, file, validCase);
		projectChanged = false;
		isomanager.resetProjectChanged();
	}

	@Override
	public void saveXML(final XMLStreamWriter writer, final File file) throws XMLStreamException {
		// Saving likewise clears both flags; if saveXML throws, they stay set.
		saveable.saveXML(writer, file);
		projectChanged = false;
		isomanager.resetProjectChanged();
	}

	@Override
	public boolean isTemplateExportable(final TreePath path) {
		// Isoline elements are never offered for template export, whatever the path.
		return false;
	}

	@Override
	public boolean useStdPrint(final TreePath path) {
		if (path == null) {
			return false;
		}
		// Standard printing and picture export apply only to this plugin's elements; a null path
		// yields false.
		final ITreeElement el = (ITreeElement) path.getLastPathComponent();
		return Objects.equals(el.getValue(ChartTreeKey.PLUGIN), PLUGIN);
	}

	@Override
	public boolean useStdPictureExport(final TreePath path) {
		if (path == null) {
			return false;
		}
		final ITreeElement el = (ITreeElement) path.getLastPathComponent();
		return Objects.equals(el.getValue(ChartTreeKey.PLUGIN), PLUGIN);
	}

	@Override
	public String getTemplateSection() {
		return template.getTemplateSection();
	}

	@Override
	public void saveTemplate(final Map<Object, String> exports, final Element n, final Document doc) {
		template.saveTemplate(exports, n, doc);
	}

	@Override
	public void saveTemplate(final Map<Object, String> exports, final XMLStreamWriter writer)
			throws XMLStreamException {
		template.saveTemplate(exports, writer);
	}

	@Override
	public void applyTemplate(final Path templatePath, final Element n, final IWufiData data, final boolean withExport) {
		template.applyTemplate(templatePath, n, data, withExport);
	}

	@Override
	public boolean hasProjectChanged() {
		// The null check covers calls made before configurationLoadedImpl has created the manager.
		return projectChanged || ((isomanager != null) && isomanager.hasProjectChanged());
	}

	@Override
	public void applyChanges() {
		// These five methods delegate to onlineConfig, which exists only after
		// configurationLoadedImpl.
		onlineConfig.applyChanges();
	}

	@Override
	public void cancelChanges() {
		onlineConfig.cancelChanges();
	}

	@Override
	public JComponent getConfigureComponent() {
		return onlineConfig.getConfigureComponent();
	}

	@Override
	public String getTabName() {
		return onlineConfig.getTabName();
	}

	@Override
	public void hide() {
		onlineConfig.hide();
	}

	/**
	 * Dispatches on the action command. Every call marks the project as changed, even when create
	 * returns early for lack of data.
	 */
	public void action(final ActionEvent e, final Integer level) {
		projectChanged = true;
		if (Objects.equals(e.getActionCommand(), CREATE)) {
			// requestData is called before getValue so the global data store holds fresh values
			// for the requested keys.
			globaldata.requestData(null, "currentdata", "currentpath");
			final IWufiData data = (IWufiData) globaldata.getValue("currentdata");
			if (data == null) {
				return;
			}
			currentPath = (TreePath) globaldata.getValue("currentpath");
			this.level = level;
			final List<IType> types = fac.getIsoLineGridSelectionData().getTypes();
			// The first grid-selection type is the default for a new line; an empty type list
			// would throw here.
			final IType type = types.get(0);
			//TODO Actions des GLChartPanel bereitstellen
			grid.displayGraphicCreate(type, data, true);
		} else if (Objects.equals(e.getActionCommand(), OPTIONS)) {
			globaldata.requestData(null, "currentpath", "isuser");
			final TreePath tp = (TreePath) globaldata.getValue("currentpath");
			currentPath = tp;
			this.level = level;
			// options and delete rely on the current path ending in an isoline element holding a
			// line under ChartTreeKey.LINE.
			final boolean isuser = (Boolean) globaldata.getValue("isuser");
			final ITreeElement te = (ITreeElement) tp.getLastPathComponent();
			final IIsoLineCollection line = (IIsoLineCollection) te.getValue(ChartTreeKey.LINE);
			// The line's options map carries its IType under "type", so the dialog reopens with
			// the line's existing type, data, options and positions.
			final IType type = (IType) line.getOptions().get("type");
			grid.displayGraphicCreate(type, line.getData(), line.getOptions(), line.getPositions(), isuser);
		} else if (Objects.equals(e.getActionCommand(), DELETE)) {
			globaldata.requestData(null, "currentpath");
			final TreePath tp = (TreePath) globaldata.getValue("currentpath");
			final ITreeElement te = (ITreeElement) tp.getLastPathComponent();

			final IIsoLineCollection line = (IIsoLineCollection) te.getValue(ChartTreeKey.LINE);
			// The next selection is computed while the line is still in the tree, before removal.
			final TreePath nextSelection = TreeUtils.getNextSelection(line);
			isomanager.removeLine(line);
			firePluginEvent(PluginEvent.TreeElementDeleted, nextSelection);
		}
	}
}
