/*
 * Puts isoline collections into the host application's tree, with create, options and delete
 * actions and a GL chart panel that shows each collection. An action stores the current tree path
 * and a level, then opens the grid selection dialog. When the grid later reports CREATE to this
 * observer, update either builds a new collection (level 0) or replaces the selected one (level
 * 1), then fires a plugin event. Core events keep collections tied to their data files: they are
 * rebound when a file changes, removed when it closes and cleared when the project closes. Saving,
 * loading and templates are handed to objects from the factory, which exist only after
 * configurationLoadedImpl has run.
 */
package de.syvalio.graph.plugins.movie3d;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.WufiDataChanged;
import de.syvalio.graph.main.core.data.et.WufiException;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.plugins.IConfigurable;
import de.syvalio.graph.main.plugins.IExportable;
import de.syvalio.graph.main.plugins.IGlobalData;
import de.syvalio.graph.main.plugins.IPlugin;
import de.syvalio.graph.main.plugins.IPluginApplication;
import de.syvalio.graph.main.plugins.ISaveable;
import de.syvalio.graph.main.plugins.ITemplate;
import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.main.plugins.dt.CoreEvent;
import de.syvalio.graph.main.plugins.dt.PluginEvent;
import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.graph.plugins.chart.DefaultPlugin;
import de.syvalio.graph.plugins.chart.core.chart.et.ChartTreeKey;
import de.syvalio.graph.plugins.general.gridselection.GridMessages;
import de.syvalio.graph.plugins.general.gridselection.GridSelection;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config.DefaultGridConfiguration;
import de.syvalio.graph.plugins.isoline.core.IsoLineCoreFactory;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineManager;
import de.syvalio.graph.plugins.isoline.core.tree.et.IsoLineTreeElement;
import de.syvalio.graph.plugins.isoline.gui.opengl.GLChartPanel;
import de.syvalio.graph.plugins.isoline.gui.opengl.et.GLChartEventListener;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.DefaultColor;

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
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.tree.TreePath;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Isoline plugin used for creating an isoline graph. Peripherals are provided by the {@link IsoLineCoreFactory}.
 * It provides GUI elements, saves and loads the data.
 */
public class Movie3DPlugin extends DefaultPlugin<DefaultGridConfiguration> implements IPlugin, IConfigurable, ISaveable, IExportable, ITemplate, java.util.Observer {

	/**
	 * Tag stored under ChartTreeKey.PLUGIN on this plugin's tree elements; the path-based methods
	 * and update compare an element's tag with it to recognise their own elements, and it also
	 * serves as the tab name.
	 */
	private static final String PLUGIN = "IsoLinePlugin";
	/**
	 * Action command keys; ISOLinePluginAction decides what to do by comparing the event's command
	 * with these.
	 */
	private static final String CREATE = "create";
	private static final String OPTIONS = "options";
	private static final String DELETE = "delete";

	private final IGlobalData globaldata;
	private final IExceptionHandler handler;
	private final IFileManager fileman;
	/**
	 * The factory, grid and manager are null until configurationLoadedImpl assigns them.
	 */
	private IsoLineCoreFactory fac;
	private GridSelection grid;
	private IIsoLineManager isomanager;

	/**
	 * Passed to every new GLChartPanel; stays false unless the configuration has an isoline
	 * section.
	 */
	private boolean useSwing;

	/**
	 * Delegates for ISaveable and ITemplate calls, taken from the factory in
	 * configurationLoadedImpl.
	 */
	private ISaveable saveable;
	private ITemplate template;

	public Movie3DPlugin(IPluginApplication appl) {
		super(appl, new DefaultGridConfiguration(false, false, false));
		this.globaldata = appl.getGlobalData();
		this.handler = appl.getExceptionHandler();
		this.fileman = appl.getFileManager();
	}

	/**
	 * @return isoline config section
	 */
	@Override
	public Set<String> getConfigSections() {
		// Holds only the single section name "isoline".
		Set<String> result = new HashSet<>(4);
		result.add("isoline");
		return result;
	}

	/**
	 * @param config configuration containing the isoline section
	 */
	@Override
	public void computeConfig(Config config) {
		// Without the section the defaults stay; with it, both isoline.swing and isoline.factor
		// must be present, because Typesafe Config's getBoolean and getNumber throw for a missing
		// path. The factor goes into a static field, so it affects every GLChartEventListener.
		if (config.hasPath("isoline")) {
			this.useSwing = config.getBoolean("isoline.swing");
			GLChartEventListener.factor = config.getNumber("isoline.factor").floatValue();
		}
	}

	@Override
	public void configurationLoadedImpl() {
		// The order matters: the grid is built from the factory's grid selection data, and this
		// plugin registers as its observer so that the grid's CREATE message reaches update.
		this.fac = new IsoLineCoreFactory(this.handler, this.fileman);
		this.grid = new GridSelection(this.fileman, this.fac.getIsoLineGridSelectionData(), this.handler, this.config);
		this.grid.addObserver(this);
		this.isomanager = this.fac.getIsoLineManager();
		this.saveable = this.fac.getSavealbe();
		this.template = this.fac.getTemplateManager();
	}

	@Override
	public Config changeConfig() {
		return ConfigFactory.empty();
	}

	@Override
	public Config convertConfigSection(Element node) {
		return ConfigFactory.empty();
	}

	public void changeConfigSection(Element node) {
	}

	@Override
	public List<Action> getActionsForPath(TreePath path, boolean isUser) {
		// A null path means nothing is selected. Users get only the create action, and any other
		// caller falls through to null.
		if (path == null) {
			if (isUser) {
				List<Action> tmp = new ArrayList<>(4);
				Action action = new ISOLinePluginAction();
				action.putValue("Name", Translator.translate("isolineplugin.create"));
				action.putValue(Action.ACTION_COMMAND_KEY, Movie3DPlugin.CREATE);
				action.putValue("HelpID", "trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:isolineType");
				// The action reads this level back into the plugin's level field; update treats 0
				// as "create a new collection" and ignores any stored path.
				action.putValue("level", 0);
				tmp.add(action);
				return tmp;
			}
		} else {
			ITreeElement element = (ITreeElement) path.getLastPathComponent();
			Object o = element.getValue(ChartTreeKey.PLUGIN);
			// On one of this plugin's elements, options (level 1) is always offered, and delete is
			// added only for users.
			if (Objects.equals(Movie3DPlugin.PLUGIN, o)) {
				List<Action> tmp = new ArrayList<>(4);
				Action action = new ISOLinePluginAction();
				action.putValue("Name", Translator.translate(Movie3DPlugin.OPTIONS));
				action.putValue("SmallIcon", IconFontSwing.buildIcon(FontAwesome.COG, 16f));
				action.putValue(Action.ACTION_COMMAND_KEY, Movie3DPlugin.OPTIONS);
				action.putValue("HelpID", "trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:isolineType");
				action.putValue("level", 1);
				tmp.add(action);
				if (isUser) {
					action = new ISOLinePluginAction();
					action.putValue("Name", Translator.translate(Movie3DPlugin.DELETE));
					action.putValue("SmallIcon", IconFontSwing.buildIcon(FontAwesome.MINUS, 16f, DefaultColor.REMOVE));
					action.putValue(Action.ACTION_COMMAND_KEY, Movie3DPlugin.DELETE);
					action.putValue(Action.ACCELERATOR_KEY, GuiUtil.deleteKeyStroke());
					action.putValue("HelpID", "trHauptfensterMainWindow_pre:sec:current");
					tmp.add(action);
				}
				return tmp;
			}
		}
		// Null is returned for other plugins' elements and for a null path when the caller is not
		// a user.
		return null;
	}

	@Override
	public JComponent getComponentForPath(TreePath path) {
		if (path == null) {
			return null;
		}
		ITreeElement o = ((ITreeElement) path.getLastPathComponent());
		String s = (String) o.getValue(ChartTreeKey.PLUGIN);
		if (Objects.equals(Movie3DPlugin.PLUGIN, s)) {
			// The element's LINE value is the collection shown; a new panel is built on every
			// call.
			IIsoLineCollection line = (IIsoLineCollection) o.getValue(ChartTreeKey.LINE);
			GLChartPanel panel = new GLChartPanel(line, this.useSwing);
			JHelpAction.setHelpIdforComponent(panel, "trHauptfensterMainWindow_pre:sec:isoline");
			return panel;
		}
		return null;
	}

	@Override
	public List<ITreeElement> getTreeElements(boolean isUser) {
		// Builds one tree element per collection, in the manager's order; non-user callers get
		// null.
		if (isUser) {
			Iterator<IIsoLineCollection> it = this.isomanager.getIsoLines().iterator();
			List<ITreeElement> elements = new ArrayList<>();
			while (it.hasNext()) {
				IIsoLineCollection line = it.next();
				ITreeElement el = new IsoLineTreeElement(line);
				elements.add(el);
			}
			return elements;
		}
		return null;
	}

	@Override
	protected void coreEventImpl(CoreEvent event, Object o) {
		switch (event) {
			case FileChanged:
				// Every collection bound to the old data object, matched with equals, is switched
				// to the current one.
				WufiDataChanged changed = (WufiDataChanged) o;
				IWufiData old = changed.getOld();
				IWufiData current = changed.getCurrent();
				for (IIsoLineCollection line : this.isomanager.getIsoLines()) {
					if (Objects.equals(line.getData(), old)) {
						line.setData(current);
					}
				}
				break;
			case FileClosed:
				IWufiData data = (IWufiData) o;
				// Matching collections are gathered first and removed in a second loop, so
				// removeLine does not change the list while it is being iterated.
				Set<IIsoLineCollection> alllines = new HashSet<>(16);
				List<IIsoLineCollection> lines = this.isomanager.getIsoLines();
				for (IIsoLineCollection line : lines) {
					if (Objects.equals(line.getData(), data)) {
						alllines.add(line);
					}
				}
				for (IIsoLineCollection line : alllines) {
					this.isomanager.removeLine(line);
				}
				break;
			case ProjectClosed:
				this.isomanager.clear();
				break;
			//NO default Statement
		}
	}

	/**
	 * Written by ISOLinePluginAction before the grid dialog opens and read by update when the grid
	 * reports CREATE, so each CREATE uses the path and level of the last create or options action.
	 */
	private TreePath currentPath;
	private int level;

	@Override
	public void update(java.util.Observable o, Object arg) {
		// Grid notifications that are not GridMessages are ignored.
		if (!(arg instanceof GridMessages)) {
			return;
		}
		switch ((GridMessages) arg) {
			case CREATE:
				@SuppressWarnings("UnusedAssignment")
				TreePath tp = this.currentPath;
				// Level 0 forces a new collection even when a path was stored, for example one
				// recorded from the "currentpath" value by a create action.
				if (this.level == 0) {
					tp = null;
				}
				IIsoLineCollection selected = null;
				final int level;
				if (tp == null) {
					level = 0;
				} else {
					ITreeElement el = (ITreeElement) tp.getLastPathComponent();
					// If the stored path's element does not carry this plugin's tag, nothing is
					// created or replaced.
					if (!Objects.equals(el.getValue(ChartTreeKey.PLUGIN), Movie3DPlugin.PLUGIN)) {
						return;
					}
					level = 1;
					selected = (IIsoLineCollection) el.getValue(ChartTreeKey.LINE);
				}
				IWufiData data = this.grid.getData();
				Map<String, Object> options = this.grid.getOptions();
				Set<Selection> positions = this.grid.getPositions();
				// For level 0 a collection is created and NewTreeElement fires with no argument.
				// For level 1 the selected collection is replaced, the returned collection is
				// written into the same tree element so getComponentForPath shows it, and
				// TreeElementUpdated fires with the path.
				switch (level) {
					case 0:
						this.isomanager.createIsoLine(data, positions, options);
						this.firePluginEvent(PluginEvent.NewTreeElement, null);
						break;
					case 1:
						IIsoLineCollection line = this.isomanager.replaceIsoLine(selected, data, positions, options);
						ITreeElement te = (ITreeElement) tp.getLastPathComponent();
						te.setValue(ChartTreeKey.LINE, line);
						this.firePluginEvent(PluginEvent.TreeElementUpdated, tp);
						break;
					default:
						break;
				}
				break;
			//NO default Statement
		}
	}

	@Override
	public String getSection() {
		// ISaveable calls are passed straight to the factory's saveable object.
		return this.saveable.getSection();
	}

	@Override
	public void loadXML(XMLStreamReader reader, File file, boolean validCase) throws XMLStreamException, IOException, WufiException {
		this.saveable.loadXML(reader, file, validCase);
	}

	@Override
	public void saveXML(XMLStreamWriter writer, File file) throws XMLStreamException {
		this.saveable.saveXML(writer, file);
	}

	@Override
	public boolean isTemplateExportable(TreePath path) {
		// No tree path is reported as exportable as a template.
		return false;
	}

	@Override
	public boolean useStdPrint(TreePath path) {
		// Standard printing and picture export are offered only for this plugin's elements and
		// never for a null path.
		if (path == null) {
			return false;
		}
		ITreeElement el = (ITreeElement) path.getLastPathComponent();
		return Objects.equals(el.getValue(ChartTreeKey.PLUGIN), Movie3DPlugin.PLUGIN);
	}

	@Override
	public boolean useStdPictureExport(TreePath path) {
		if (path == null) {
			return false;
		}
		ITreeElement el = (ITreeElement) path.getLastPathComponent();
		return Objects.equals(el.getValue(ChartTreeKey.PLUGIN), Movie3DPlugin.PLUGIN);
	}

	@Override
	public String getTemplateSection() {
		// ITemplate calls are passed straight to the factory's template manager.
		return this.template.getTemplateSection();
	}

	@Override
	public void saveTemplate(Map<Object, String> exports, Element n, Document doc) {
		this.template.saveTemplate(exports, n, doc);
	}

	@Override
	public void saveTemplate(Map<Object, String> exports, XMLStreamWriter writer) throws XMLStreamException {
		this.template.saveTemplate(exports, writer);

	}

	@Override
	public void applyTemplate(Path templatePath, Element n, IWufiData data, boolean withExport) {
		this.template.applyTemplate(templatePath, n, data, withExport);
	}

	@Override
	public boolean hasProjectChanged() {
		// Always reports the project as unchanged.
		return false;
	}

	@Override
	public JComponent getConfigureComponent() {
		return null;
	}

	@Override
	public void applyChanges() {
	}

	@Override
	public void cancelChanges() {
	}

	@Override
	public void hide() {

	}

	@Override
	public String getTabName() {
		// The tab name is the same string as the tree-element tag.
		return Movie3DPlugin.PLUGIN;
	}

	/**
	 * Handles all three commands; the level each action carries is copied into the plugin so that
	 * update knows whether to create or replace.
	 */
	private class ISOLinePluginAction extends AbstractAction {

		private static final long serialVersionUID = 5372447667634585474L;

		@Override
		public void actionPerformed(ActionEvent e) {
			if (Objects.equals(e.getActionCommand(), Movie3DPlugin.CREATE)) {
				// requestData asks the global data to fill "currentdata" and "currentpath". With
				// no current data the method returns before currentPath and level are changed, and
				// no dialog opens.
				Movie3DPlugin.this.globaldata.requestData(null, "currentdata", "currentpath");
				IWufiData data = (IWufiData) Movie3DPlugin.this.globaldata.getValue("currentdata");
				if (data == null) {
					return;
				}
				Movie3DPlugin.this.currentPath = (TreePath) Movie3DPlugin.this.globaldata.getValue("currentpath");
				Movie3DPlugin.this.level = (Integer) this.getValue("level");
				List<IType> types = Movie3DPlugin.this.fac.getIsoLineGridSelectionData().getTypes();
				// New collections use the first type from the grid selection data, so the types
				// list must not be empty, because get(0) throws on an empty list.
				IType type = types.get(0);
				Movie3DPlugin.this.grid.displayGraphicCreate(type, data, true);
			} else if (Objects.equals(e.getActionCommand(), Movie3DPlugin.OPTIONS)) {
				Movie3DPlugin.this.globaldata.requestData(null, "currentpath", "isuser");
				TreePath tp = (TreePath) Movie3DPlugin.this.globaldata.getValue("currentpath");
				Movie3DPlugin.this.currentPath = tp;
				Movie3DPlugin.this.level = (Integer) this.getValue("level");
				boolean isuser = (Boolean) Movie3DPlugin.this.globaldata.getValue("isuser");
				ITreeElement te = (ITreeElement) tp.getLastPathComponent();
				IIsoLineCollection line = (IIsoLineCollection) te.getValue(ChartTreeKey.LINE);
				// The dialog opens pre-filled from the selected collection: the type comes from
				// its options map under "type", together with its data, options and positions.
				IType type = (IType) line.getOptions().get("type");
				Movie3DPlugin.this.grid.displayGraphicCreate(type, line.getData(), line.getOptions(), line.getPositions(), isuser);
			} else if (Objects.equals(e.getActionCommand(), Movie3DPlugin.DELETE)) {
				Movie3DPlugin.this.globaldata.requestData(null, "currentpath");
				TreePath tp = (TreePath) Movie3DPlugin.this.globaldata.getValue("currentpath");
				ITreeElement te = (ITreeElement) tp.getLastPathComponent();
				IIsoLineCollection line = (IIsoLineCollection) te.getValue(ChartTreeKey.LINE);
				// The collection is removed from the manager before TreeElementDeleted fires with
				// the tree element itself.
				Movie3DPlugin.this.isomanager.removeLine(line);
				Movie3DPlugin.this.firePluginEvent(PluginEvent.TreeElementDeleted, tp.getLastPathComponent());
			}
		}

	}

}
