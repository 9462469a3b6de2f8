/*
 * Shows charts for loaded data files and for user-built pages, driven by a tree whose levels are
 * page (1), chart (2), series (3), root (4) and case (5). Context-menu actions for a tree node
 * come from getActionsForPath, and popup actions on the drawn charts come from panelPlugin.
 * Creation runs in two steps: a menu action opens the grid selection dialog and stores currentPath
 * and activityLevel, and then update() reads them when the dialog reports CREATE. Charts are held
 * by one user chart manager and by a map of system chart managers keyed by data file, which core
 * events keep in step with open files. configurationLoadedImpl must run before any menu, grid or
 * online-config use, because it sets fac, grid, chartManager, onlineConfig and the
 * config-dependent popup items.
 */
package de.syvalio.graph.plugins.chart;

import com.typesafe.config.Config;

import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.main.core.data.et.WufiDataChanged;
import de.syvalio.graph.main.core.data.et.WufiException;
import de.syvalio.graph.main.core.data.et.WufiNoFile;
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
import de.syvalio.graph.main.util.ExportUtilities;
import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.main.util.guiutil.iso.IsoALayoutManager;
import de.syvalio.graph.main.util.guiutil.tree.TreeUtils;
import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.graph.plugins.chart.core.ChartCoreFactory;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;
import de.syvalio.graph.plugins.chart.core.calculation.dt.XYDateDataItem;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.ICase;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IChartManager;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.chart.core.chart.IRoot;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.chart.et.ChartTreeKey;
import de.syvalio.graph.plugins.chart.core.chart.uc.CaseForm;
import de.syvalio.graph.plugins.chart.core.chart.uc.ProjectForm;
import de.syvalio.graph.plugins.chart.core.chart.uc.SystemChartManager;
import de.syvalio.graph.plugins.chart.core.pluginactions.uc.ConfigurableChart;
import de.syvalio.graph.plugins.chart.core.pluginactions.uc.SaveableChart;
import de.syvalio.graph.plugins.chart.core.pluginactions.uc.TemplateChart;
import de.syvalio.graph.plugins.chart.gui.chartoptions.ChartOptions;
import de.syvalio.graph.plugins.chart.gui.config.ChartOnlineConfig;
import de.syvalio.graph.plugins.chart.gui.export.ChartExport;
import de.syvalio.graph.plugins.chart.gui.export.PostProcessor;
import de.syvalio.graph.plugins.chart.gui.jfreechart.panel.MyChartPanel;
import de.syvalio.graph.plugins.chart.gui.jfreechart.panel.PrintableChartPanel;
import de.syvalio.graph.plugins.general.gridselection.GridMessages;
import de.syvalio.graph.plugins.general.gridselection.GridSelection;
import de.syvalio.graph.plugins.general.gridselection.IGridSelectionData;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.util.CheckUtils;
import de.syvalio.gui.jfree.ChartPanelAdapter;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.DefaultColor;
import de.syvalio.util.gui.FunctionalActionBuilder;
import de.syvalio.util.gui.IterableAction;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import jiconfont.icons.FontAwesome;

import org.jetbrains.annotations.Nullable;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeriesCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * general plugin to display charts which get its data for a {@link ISeries}
 */
public class ChartPlugin extends DefaultPlugin<ConfigurableChart>
        implements IPlugin, IConfigurable, ISaveable, ITemplate, IExportable, IOnlineConfigurable, Observer {
    private static final Logger logger = LoggerFactory.getLogger(ChartPlugin.class);
    /**
     * Action command strings that panelPlugin and chartPlugin compare with
     * ActionEvent.getActionCommand(). Create items use a type's name as their command, so
     * chartPlugin handles a type whose name equals one of these strings as that command and never
     * as a create request.
     */
    private static final String OPTIONS = "options";
    private static final String RECALCULATE = "recalculate";
    private static final String EXPORT_DATA_1 = "exportdata1";
    private static final String EXPORT_DATA_POST_PROCESSOR_FILE = "exportdata2";
    private static final String EXPORT_PICTURE = "exportpicture";
    private static final String DIFF = "diff";
    private static final String EXPORT_CLIPBOARD = "exportclipboard";
    /**
     * Used as a request/response store: each caller runs requestData for the keys it needs, reads
     * them with getValue, and in most paths calls clearValues afterwards.
     */
    private final IGlobalData globalData;
    private final IExceptionHandler handler;
    private final IFileManager fileManager;
    private final ChartOptions chartoptions;
    /**
     * One popup serves both the outer panel and every chart panel, because each chart panel added
     * in getComponentForPath inherits it.
     */
    private final JPopupMenu popup;
    /**
     * Created in configurationLoadedImpl, which also registers this plugin as its observer; null
     * before that.
     */
    private GridSelection grid;
    /**
     * Manager for user-defined pages and charts. loadXML replaces it with the manager that
     * SaveableChart builds, so other code should not cache it.
     */
    private IChartManager chartManager;
    /**
     * System chart managers, one per open data file and keyed by that IWufiData. FileOpened adds
     * an entry, FileChanged swaps the old key for the new data, and FileClosed and ProjectClosed
     * remove entries.
     */
    private Map<IWufiData, IChartManager> chartManagerSystem;
    /**
     * Chart factory taken from the inherited factory in configurationLoadedImpl. Exports, system
     * managers and loadXML use it.
     */
    private ChartCoreFactory fac;
    private ChartOnlineConfig onlineConfig;
    /**
     * The same panel instance is returned for every chart path. getComponentForPath empties it and
     * fills it again on each call.
     */
    private JPanel panel;
    /**
     * TreePath (identifying the level) of the current creation
     */
    @Nullable
    private TreePath currentPath;
    /**
     * Tree level at which the last creation dialog was opened: 0 for the root, 1 for a page, 2 for
     * a chart, 3 for a series. update() treats 0 as "create a new page" even when currentPath is
     * set.
     */
    private int activityLevel;
    /**
     * This item, the per-post-processor items and the separator are created in
     * configurationLoadedImpl. The popup listener only switches their visibility.
     */
    private JMenuItem panelPostProcessorExport;
    private EnumMap<PostProcessor, JMenuItem> postProcessorPanels = new EnumMap<>(PostProcessor.class);
    private JSeparator postProcessorSeparator;
    /**
     * Set by grid notifications, option changes, renames and chartPlugin actions. Reset by
     * loadXML, by saving through createSaveableChart and by ProjectClosed.
     */
    private volatile boolean projectChanged;
    /** adapter for resizing the {@link #panel} charts properly */
    private ChartPanelAdapter chartPanelAdapter;

    /**
     * Builds only what needs no configuration. The popup listener dereferences
     * panelPostProcessorExport and postProcessorSeparator, so the popup is only ready after
     * configurationLoadedImpl has filled them.
     */
    public ChartPlugin(IPluginApplication appl) {
        super(appl, new ConfigurableChart());
        globalData = appl.getGlobalData();
        handler = appl.getExceptionHandler();
        fileManager = appl.getFileManager();


        /* --- create fixed components---*/
        chartoptions = new ChartOptions();
        // ------init popup with options for charts ------
        popup = new JPopupMenu();
        popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                JPopupMenu pop = (JPopupMenu) e.getSource();
                // The invoker is usually a chart panel because getComponentForPath sets every chart
                // panel to inherit this popup from the outer panel; it may also be the outer panel.
                Object invoker = pop.getInvoker();
                // Export items show only for a chart panel whose chart passes
                // withPostProcessorExport. A right-click on a gap of the outer panel hides all of
                // them.
                boolean visible = invoker instanceof MyChartPanel
                        && withPostProcessorExport(((MyChartPanel) invoker).getIChart());
                panelPostProcessorExport.setVisible(visible);
                for (Entry<PostProcessor, JMenuItem> entry : postProcessorPanels.entrySet()) {
                    // A post-processor item also needs its external program to be installed. When
                    // visible is false, every item is hidden.
                    entry.getValue().setVisible(visible && entry.getKey().isInstalled());
                }
                postProcessorSeparator.setVisible(visible);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // nothing to do here
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                // nothing to do here
            }
        });

        // The map starts small and grows as data files are opened.
        chartManagerSystem = new HashMap<>(8);
        panel = new PrintableChartPanel();
        panel.setLayout(new IsoALayoutManager());
        // Right-clicking anywhere on the outer panel opens the same chart popup.
        panel.setComponentPopupMenu(popup);

        // No creation is pending until a create or options action sets the path.
        currentPath = null;
    }

    /**
     * Returns the context actions for a tree node, or null when the node belongs to another
     * plugin. A null path gives the top-level create menu, but only in user mode. An unknown level
     * still gets the recalculate item, because the empty list from the default case keeps
     * addRecalculate true.
     */
    @Override
    public List<Action> getActionsForPath(TreePath path, boolean isUser) {
        if (path == null) {
            // createMenuItem fills this format with the translated type name, so top-level entries
            // show the bare type name. Levels 1 and 2 use translated patterns instead.
            String s = "%s";
            if (isUser) {
                return generateMenuItems(s, null, 0);
            }
            // In system mode nothing can be created at the root.
            return null;
        }
        Object o = path.getLastPathComponent();
        if (o instanceof ITreeElement) {
            ITreeElement element = (ITreeElement) o;
            // Every node carries a PLUGIN value. Nodes tagged for another plugin get no actions
            // from here.
            if (!Objects.equals(element.getValue(ChartTreeKey.PLUGIN), "chartplugin")) {
                return null;
            }
            final int level = element.getIntLevel();
            final Expandable expandable = element.getDefaultValue();
            List<Action> list = new ArrayList<>(8);
            boolean addRecalculate = true;
            // Separators around the post-processor entries are only added when more than one
            // post-processor exists.
            boolean addPostProcessorSeparators = PostProcessor.values().length > 1;

            // The supplier hands this node's level to chartPlugin when the action fires.
            final Supplier<Integer> levelSupplier = () -> level;
            switch (level) {
                case 1: {
                    // Page
                    String s = Translator.translate("chartplugin.menu.create2");
                    // In user mode the page menu starts with create items for new charts on this
                    // page, ending in a separator because level 1 is above 0.
                    if (isUser) {
                        list = generateMenuItems(s, null, 1);
                    } else {
                        list = new ArrayList<>(4);
                    }
                    // Only user pages can be renamed or deleted. System pages keep the structure
                    // their manager gives them.
                    if (isUser) {
                        Action item = new FunctionalActionBuilder()
                                .translationKey("rename")
                                .iconCode(FontAwesome.PENCIL, DefaultColor.EDIT)
                                .accelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0))
                                .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                                .create(event -> rename(expandable));
                        list.add(item);
                        item = new FunctionalActionBuilder()
                                .translationKey("delete")
                                .iconCode(FontAwesome.MINUS, DefaultColor.REMOVE)
                                .accelerator(GuiUtil.deleteKeyStroke())
                                .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                                .create(event -> removePage((IPage) expandable));
                        list.add(item);
                    }
                    break;
                }
                case 2: {
                    // Chart
                    final IChart chart = (IChart) expandable;
                    String s = Translator.translate("chartplugin.menu.create3");
                    if (isUser) {
                        // The chart is passed in so that createMenuItem drops types whose module
                        // cannot share a chart with the modules of the existing series.
                        list = generateMenuItems(s, chart, 2);
                    } else {
                        list = new ArrayList<>(8);
                    }
                    // Chart options are offered in both user and system mode.
                    Action item = new FunctionalActionBuilder()
                            .translationKey("chartoptions.title")
                            .iconCode(FontAwesome.WRENCH)
                            .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                            .create(event -> chartoptions.modifyChart(chart));
                    list.add(item);
                    if (isUser) {
                        item = new FunctionalActionBuilder()
                                .translationKey("rename")
                                .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                                .iconCode(FontAwesome.PENCIL, DefaultColor.EDIT)
                                .accelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0))
                                .create(event -> rename(expandable));
                        list.add(item);
                        item = new FunctionalActionBuilder()
                                .translationKey("delete")
                                .iconCode(FontAwesome.MINUS, DefaultColor.REMOVE)
                                .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                                .accelerator(GuiUtil.deleteKeyStroke())
                                .create(event -> removeChart((IChart) expandable, (IPage) getParent(path)));
                        list.add(item);
                    }

                    IterableAction nl = new FunctionalActionBuilder()
                            .translationKey("export.title")
                            .iconCode(FontAwesome.ANGLE_DOUBLE_RIGHT)
                            .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                            .createSet();
                    item = new FunctionalActionBuilder()
                            .translationKey("export.file.txt")
                            .iconCode(FontAwesome.FILE_TEXT_O)
                            .actionCommand(EXPORT_DATA_1)
                            .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                            .create(this::chartPlugin, levelSupplier);
                    nl.add(item);

                    // The post-processor entries appear only when the chart has exactly one series
                    // that passes the series check.
                    if (withPostProcessorExport(chart)) {
                        item = new FunctionalActionBuilder()
                                .translationKey("export.file.postProcessor")
                                .iconCode(FontAwesome.FILE_TEXT_O)
                                .actionCommand(EXPORT_DATA_POST_PROCESSOR_FILE)
                                .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                                .create(this::chartPlugin, levelSupplier);
                        nl.add(item);
                        if (addPostProcessorSeparators) {
                            nl.add(FunctionalActionBuilder.separatorAction());
                        }
                        // Each post-processor entry goes through panelPlugin, which resolves the
                        // chart from the displayed panel and not from this tree path. It is
                        // disabled when the program is not installed.
                        for (PostProcessor postProcessor : PostProcessor.values()) {
                            item = new FunctionalActionBuilder()
                                    .name(postProcessor.openWith())
                                    .actionCommand(postProcessor.exportDataCommand())
                                    .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                                    .icon(postProcessor.getIcon())
                                    .create(this::panelPlugin);
                            item.setEnabled(postProcessor.isInstalled());
                            // Help is attached to the matching popup item that
                            // configurationLoadedImpl stored, not to the action created just
                            // above.
                            JMenuItem menuItem = postProcessorPanels.get(postProcessor);
                            if (menuItem != null) {
                                JHelpAction.setJMenuItemHelp(menuItem);
                            }
                            nl.add(item);
                        }
                        if (addPostProcessorSeparators) {
                            nl.add(FunctionalActionBuilder.separatorAction());
                        }
                    }

                    list.add(nl);
                    break;
                }
                case 3: {
                    // Series
                    list = new ArrayList<>(8);
                    final ISeries series = (ISeries) expandable;
                    Action item = new FunctionalActionBuilder()
                            .translationKey(OPTIONS)
                            .iconCode(FontAwesome.COG)
                            .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                            .create(event -> {
                                IWufiData data = series.getData();
                                if (data != null && data.hasData()) {
                                    Map<String, Object> options = series.getOptions();
                                    final IType type = (IType) options.get("type");
                                    currentPath = path;
                                    activityLevel = level;
                                    grid.displayGraphicCreate(type, data, options, series.getPositions(), isUser);
                                }
                            });
                    // Options stay disabled when the series has no data or its data reports none.
                    if (series.getData() == null || !series.getData().hasData()) {
                        item.setEnabled(false);
                    }
                    list.add(item);
                    if (isUser) {
                        item = new FunctionalActionBuilder()
                                .translationKey("rename")
                                .iconCode(FontAwesome.PENCIL, DefaultColor.EDIT)
                                .accelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0))
                                .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                                .create(event -> rename(expandable));
                        list.add(item);
                        item = new FunctionalActionBuilder()
                                .translationKey("delete")
                                .iconCode(FontAwesome.MINUS, DefaultColor.REMOVE)
                                .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                                .accelerator(GuiUtil.deleteKeyStroke())
                                .create(event -> removeSeries(
                                        (ISeries) expandable, (IChart) getParent(path), (IPage) getParent(path.getParentPath())));
                        list.add(item);
                    }

                    IterableAction nl = new FunctionalActionBuilder()
                            .translationKey("export.title")
                            .iconCode(FontAwesome.ANGLE_DOUBLE_RIGHT)
                            .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                            .createSet();
                    item = new FunctionalActionBuilder()
                            .translationKey("export.file.txt")
                            .iconCode(FontAwesome.FILE_TEXT_O)
                            .actionCommand(EXPORT_DATA_1)
                            .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                            .create(this::chartPlugin, levelSupplier);
                    nl.add(item);
                    item = new FunctionalActionBuilder()
                            .translationKey("export.file.picture")
                            .iconCode(FontAwesome.FILE_IMAGE_O)
                            .actionCommand(EXPORT_PICTURE)
                            .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                            .create(this::chartPlugin, levelSupplier);
                    nl.add(item);

                    if (withPostProcessorExport(series)) {
                        item = new FunctionalActionBuilder()
                                .translationKey("export.file.postProcessor")
                                .iconCode(FontAwesome.FILE_TEXT_O)
                                .actionCommand(EXPORT_DATA_POST_PROCESSOR_FILE)
                                .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                                .create(this::chartPlugin, levelSupplier);
                        nl.add(item);

                        if (addPostProcessorSeparators) {
                            nl.add(FunctionalActionBuilder.separatorAction());
                        }
                        for (PostProcessor postProcessor : PostProcessor.values()) {
                            item = new FunctionalActionBuilder()
                                    .name(postProcessor.openWith())
                                    .actionCommand(postProcessor.exportDataCommand())
                                    .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                                    .icon(postProcessor.getIcon())
                                    .create(this::panelPlugin);
                            item.setEnabled(postProcessor.isInstalled());
                            JMenuItem menuItem = postProcessorPanels.get(postProcessor);
                            if (menuItem != null) {
                                JHelpAction.setJMenuItemHelp(menuItem);
                            }
                            nl.add(item);
                        }
                        if (addPostProcessorSeparators) {
                            nl.add(FunctionalActionBuilder.separatorAction());
                        }
                    }

                    list.add(nl);
                    break;
                }
                // Roots and cases offer only closing the file. The list is an immutable singleton,
                // so recalculate must not be added: adding to it would throw
                // UnsupportedOperationException.
                case 4:
                case 5: {
                    Action item = new FunctionalActionBuilder()
                            .translationKey("maingraphic.menu.file.closefile")
                            .iconCode(FontAwesome.TIMES)
                            .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                            .create(event -> firePluginEvent(PluginEvent.CloseFile, expandable));
                    list = Collections.singletonList(item);
                    addRecalculate = false;
                    break;
                }
                default: { // unknown
                    break;
                }
            }
            // Recalculate is added after the level-specific items and runs with the level and node
            // captured when the menu was built.
            if (addRecalculate) {
                Action item = new FunctionalActionBuilder()
                        .translationKey("chartplugin.menu.recalculate")
                        .iconCode(FontAwesome.REFRESH, DefaultColor.REFRESH)
                        .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                        .accelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0))
                        .create(event -> {
                            switch (level) {
                                case 1: {
                                    // Page
                                    IPage page = (IPage) expandable;
                                    for (IChart chart : page.getCharts()) {
                                        // For a page, each chart is recalculated with the page's
                                        // own path, so every event points back at the page node.
                                        recalculate(chart, chart.getSeries(), path);
                                    }
                                    break;
                                }
                                case 2: {
                                    // Chart
                                    IChart chart = (IChart) expandable;
                                    recalculate(chart, chart.getSeries(), path);
                                    break;
                                }
                                case 3: {
                                    // Series
                                    ISeries s = (ISeries) expandable;
                                    IChart c = (IChart) getParent(path);
                                    // The series node is replaced by a new series, so passing null
                                    // makes recalculate derive the path of the recreated series.
                                    recalculate(c, Collections.singletonList(s), null);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        });
                list.add(item);
            }
            return list;
        }
        return null;
    }

    /** generates a list of Actions, each representing one subtype */
    private List<Action> generateMenuItems(String s, IChart chart, int level) {
        // Asks globalData to fill "currentdata" before reading it. The value may be null when no
        // file is active.
        globalData.requestData(null, "currentdata");
        IWufiData data = (IWufiData) globalData.getValue("currentdata");
        List<Action> l = new ArrayList<>();
        List<IType> types = config.getTypes();
        for (IType t : types) {
            List<Action> o = createMenuItem(t, s, chart, level, data);
            l.addAll(o);
        }
        if (level > 0) {
            l.add(FunctionalActionBuilder.separatorAction());
        }
        return l;
    }

    /** generates a list of actions representing one subtype and its subtypes, not adding a separator in the end */
    private List<Action> createMenuItem(IType type, String s1, IChart chart, int level, IWufiData data) {
        // s1 is a format pattern with one %s. For example, "%s" with a type translated as
        // "Temperature" gives "Temperature".
        String s = String.format(s1, Translator.translate(type.getName()));
        // Levels 0 to 2 share one help id. Any other level leaves help null.
        String help = null;
        switch (level) {
            case 0: {
                help = "trHauptfensterMainWindow_pre:sec:current";
                break;
            }
            case 1: {
                help = "trHauptfensterMainWindow_pre:sec:current";
                break;
            }
            case 2: {
                help = "trHauptfensterMainWindow_pre:sec:current";
                break;
            }
            default: {
                break;
            }
        }

        // A leaf type yields at most one action. A type with subtypes yields one submenu built by
        // recursion.
        if (type.getSubtypes().isEmpty()) {
            boolean ok = true;
            if (data != null) {
                // Without current data this check is skipped, so every leaf is listed but stays
                // disabled because resok needs data.
                ok = type.getResultType().isCompatible(data.getResultType());
            }
            if (ok && chart != null) {
                for (ISeries series : chart.getSeries()) {
                    // The user chart manager decides compatibility. One incompatible existing
                    // series is enough to drop the type, and with ok already false the remaining
                    // checks are skipped by the && short circuit.
                    ok = ok && chartManager
                            .isCompatible((ChartModules) type.getModule(), (ChartModules) series.getOptions().get("module"));
                }
            }
            if (ok) {
                Action ma = new FunctionalActionBuilder()
                        .translationKey(s)
                        .actionCommand(type.getName())
                        .helpId(help)
                        .create(this::chartPlugin, () -> level);
                // The module travels with the action under the "module" key.
                ma.putValue("module", type.getModule());
                boolean resok = data != null && CheckUtils.isWorking(data, type.getOptions());
                ma.setEnabled(resok);// enable menu item if ResultType fits and all options are defined (for data)
                return Collections.singletonList(ma);
            }
            return Collections.emptyList();
        }

        // The submenu is created even when the filter removes every subtype, so it can end up
        // empty.
        IterableAction lo = new FunctionalActionBuilder()
                .name(s)
                .helpId(help)
                .createList();
        for (int i = 0; i < type.getSubtypes().size(); i++) {
            IType subType = type.getSubtypes().get(i);
            for (Action action : createMenuItem(subType, s1, chart, level, data)) {
                lo.add(action);
                // One separator follows each action of a subtype that asks for it. Because a leaf
                // yields at most one action, that is one separator per such leaf or submenu.
                if (subType.shouldAddSeparator()) {
                    lo.add(FunctionalActionBuilder.separatorAction());
                }
            }
        }
        return Collections.singletonList(lo);
    }

    /**
     * currently no tree elements.
     */
    @Override
    public List<ITreeElement> getTreeElements(boolean isUser) {
        // The plugin adds no tree elements of its own through this method.
        return Collections.emptyList();
    }

    /**
     * Fills the shared panel for the selected node and returns it. Clearing the components and
     * removing the old resize adapter comes first, so charts and listeners from the previous
     * selection are dropped even when this returns null. When no manager exists for the current
     * mode, the empty panel is still returned.
     */
    @Override
    public JComponent getComponentForPath(TreePath path) {
        panel.removeAll();
        panel.removeComponentListener(chartPanelAdapter);

        if (path == null) {
            return null;
        }
        ITreeElement el = (ITreeElement) path.getLastPathComponent();
        if (!Objects.equals(el.getValue(ChartTreeKey.PLUGIN), "chartplugin")) {
            return null; // not our path
        }
        Expandable selected = el.getDefaultValue();

        // Which manager is used depends on the "isuser" flag: the user manager, or the system
        // manager for the current data.
        IChartManager manager = getChartManager();
        if (manager != null) {
            List<ChartPanel> chartPanels = new ArrayList<>();
            switch (el.getIntLevel()) {
                case 1: { // i.e. IPage
                    IPage page = (IPage) selected;
                    // get all charts in the page:
                    List<IChart> charts = page.getCharts();
                    // add the charts to the surrounding panel
                    for (IChart chart : charts) {
                        ChartPanel cp = createChartPanel(manager, chart);
                        // Chart panels inherit the outer panel's popup, which is why the popup
                        // listener sees a chart panel as its invoker.
                        cp.setInheritsPopupMenu(true);
                        panel.add(cp);
                        chartPanels.add(cp);
                    }
                    break;
                }
                case 2: { // i.e. IChart
                    IChart chart = (IChart) selected;

                    // create a new panel and add to the outer panel
                    ChartPanel cp = createChartPanel(manager, chart);
                    cp.setInheritsPopupMenu(true);
                    panel.add(cp);
                    chartPanels.add(cp);
                    break;
                }
                case 3: { // ISeries, add chart
                    // A series has no panel of its own, so the whole parent chart is shown.
                    final IChart chart = (IChart) getParent(path);
                    // chartPanel muss hinzugefügt werden
                    ChartPanel cp = createChartPanel(manager, chart);
                    cp.setInheritsPopupMenu(true);
                    panel.add(cp);
                    chartPanels.add(cp);
                    break;
                }
                case 4: { // IRoot
                    // Summary
                    ProjectForm projectDialog = new ProjectForm();
                    panel.add(projectDialog);
                    try {
                        IRoot root = (IRoot) selected;
                        IWufiData data;
                        // A 1D root reads its data through its first case, so it needs at least
                        // one case. Other roots load from the root's location with case number -1.
                        if (root.is1D()) {
                            List<ICase> cases = root.getCases();
                            ICase iCase = cases.get(0);
                            data = fileManager.getDataForFile(iCase.getDataLocation(), iCase.getCaseNumber());
                        } else {
                            data = fileManager.getDataForFile(root.getDataLocation(), -1);
                        }
                        projectDialog.setData(data.getCharacteristics(), data.getDataLocation());
                    } catch (WufiException e) {
                        // When the data cannot be loaded the error is logged and the form stays
                        // empty. The panel is still returned.
                        logger.error(e.getMessage(), e);
                    }
                    break;
                }
                case 5: { // ICase, set data if available
                    ICase iCase = (ICase) selected;
                    // case data
                    try {
                        IWufiData data = fileManager.getDataForFile(iCase.getDataLocation(), iCase.getCaseNumber());
                        panel.add(new CaseForm(data).getRoot());
                    } catch (WufiException e) {
                        logger.error(e.getMessage(), e);
                    }
                    break;
                }
                default: {
                    break;
                }
            }

            // Only chart levels get a resize adapter. BOTH_DIVIDE_HEIGHT shares the panel height
            // among the charts, and the one synthetic resize lays them out before the first real
            // resize event.
            if (!chartPanels.isEmpty()) {
                chartPanelAdapter = new ChartPanelAdapter(ChartPanelAdapter.Adjust.BOTH_DIVIDE_HEIGHT, chartPanels);
                panel.addComponentListener(chartPanelAdapter);
                chartPanelAdapter.componentResized(new ComponentEvent(panel, ComponentEvent.COMPONENT_RESIZED));
            }
        }
        JHelpAction.setHelpIdforComponent(panel, "trDiagrammeinstellungenChartsettings");
        return panel;
    }

    /**
     * Method to create a chartPanel from a single charts.
     *
     * @param manager manager responsible for the chart
     * @param chart   chart to create the chartPanel for
     * @return the new created chartPanel
     */
    private ChartPanel createChartPanel(IChartManager manager, IChart chart) {
        // Series created without calculation (system charts) calculate when first shown.
        chart.createSeries();
        // The chart's series are created before the manager builds the Swing panel for the chart.
        return manager.getChartPanel(chart);
    }

    /**
     * Reads the "isuser" flag from globalData. The unboxing cast requires that flag to be present.
     */
    private IChartManager getChartManager() {
        globalData.requestData(null, "isuser");
        return getChartManager(((boolean) globalData.getValue("isuser")));
    }

    /**
     * In user mode this returns the user manager. Otherwise it looks up the system manager for the
     * current data and unwraps a SystemChartManager to its inner manager, and a data file without
     * an entry gives null. The requested values are cleared in both cases.
     */
    private IChartManager getChartManager(boolean isUser) {
        IChartManager manager;

        if (isUser) {
            manager = chartManager;
        } else {
            globalData.requestData(null, "currentdata");
            IWufiData data = (IWufiData) globalData.getValue("currentdata");
            manager = chartManagerSystem.get(data);
            if (manager instanceof SystemChartManager) {
                manager = ((SystemChartManager) manager).getChartManager();
            }
        }
        globalData.clearValues();
        return manager;
    }

    /**
     * Return sections contained within the given plugin.
     *
     * @return the set with the sections (identified by section name).
     */
    @Override
    public Set<String> getConfigSections() {
        return config.getConfigSections();
    }

    @Override
    public void computeConfig(Config config) {
        this.config.computeConfig(config);
    }

    /**
     * Initializes the {@link ChartPlugin} after the config file is loaded according to the javadoc of {@link IConfigurable}
     */
    @Override
    public void configurationLoadedImpl() {
        // The order matters. fac must be set before selection data and managers are fetched, and
        // the grid must exist before this plugin observes it. Popup items are appended here, so
        // the popup lists options, recalculate, the export submenu and copy.
        fac = factory;
        IGridSelectionData selectionData = fac.getGridSelectionData(config.getOptionorder(), config.getTypes());
        chartManager = fac.getChartManager();
        grid = new GridSelection(fileManager, selectionData, handler, config.getGridConfiguration());
        // Registering as observer is how update() receives the CREATE message from the dialog.
        grid.addObserver(this);

        // ------init popup with options for charts ------
        JMenuItem mi = new FunctionalActionBuilder()
                .translationKey("chartoptions.title")
                .iconCode(FontAwesome.WRENCH)
                .actionCommand(OPTIONS)
                .helpId("trDiagrammeinstellungenChartsettings")
                .createMenuItem(this::panelPlugin);
        popup.add(mi);

        JMenuItem miReload = new FunctionalActionBuilder()
                .translationKey("chartplugin.menu.recalculate")
                .iconCode(FontAwesome.REFRESH, DefaultColor.REFRESH)
                .actionCommand(RECALCULATE)
                .accelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0))
                .helpId("trHauptfensterMainWindow_pre:sec:pageUserDefined")
                .createMenuItem(this::panelPlugin);
        popup.add(miReload);

        JMenu m = new FunctionalActionBuilder()
                .translationKey("export.title")
                .iconCode(FontAwesome.ANGLE_DOUBLE_RIGHT)
                .helpId("trHauptfensterMainWindow_pre:sec:pageUserDefined")
                .createMenu();
        mi = new FunctionalActionBuilder()
                .translationKey("export.file.txt")
                .iconCode(FontAwesome.FILE_TEXT_O)
                .actionCommand(EXPORT_DATA_1)
                .helpId("trHauptfensterMainWindow_pre:sec:pageUserDefined")
                .createMenuItem(this::panelPlugin);
        m.add(mi);

        mi = new FunctionalActionBuilder()
                .translationKey("export.file.picture")
                .iconCode(FontAwesome.FILE_IMAGE_O)
                .actionCommand(EXPORT_PICTURE)
                .helpId("trHauptfensterMainWindow_pre:sec:pageUserDefined")
                .createMenuItem(this::panelPlugin);
        m.add(mi);

        // The separator, the post-processor file item and the per-program items are all switched
        // by the popup listener each time the popup opens.
        postProcessorSeparator = new JPopupMenu.Separator();
        m.add(postProcessorSeparator);
        panelPostProcessorExport = new FunctionalActionBuilder()
                .translationKey("export.file.postProcessor")
                .iconCode(FontAwesome.FILE_TEXT_O)
                .actionCommand(EXPORT_DATA_POST_PROCESSOR_FILE)
                .helpId("trHauptfensterMainWindow_pre:sec:pageUserDefined")
                .createMenuItem(this::panelPlugin);
        m.add(panelPostProcessorExport);
        for (PostProcessor postProcessor : PostProcessor.values()) {
            JMenuItem menuItem = new FunctionalActionBuilder()
                    .name(postProcessor.openWith())
                    .actionCommand(postProcessor.exportDataCommand())
                    .helpId("trHauptfensterMainWindow_sec:currentDiagram")
                    .icon(postProcessor.getIcon())
                    .createMenuItem(this::panelPlugin);
            // Stored per post-processor so the popup listener can toggle visibility and
            // getActionsForPath can attach help.
            postProcessorPanels.put(postProcessor, menuItem);
            m.add(menuItem);
        }
        popup.add(m);
        Action a = new FunctionalActionBuilder()
                .translationKey("copy")
                .iconCode(FontAwesome.CLIPBOARD)
                .actionCommand(EXPORT_CLIPBOARD)
                .create(this::panelPlugin);
        popup.add(a);

        // Online configuration gets its chart managers later, on each FileOpened event.
        onlineConfig = new ChartOnlineConfig(config, handler);
    }

    @Override
    public Config changeConfig() {
        return config.changeConfig();
    }

    @Override
    public Config convertConfigSection(Element node) {
        return config.convertConfigSection(node);
    }

    /**
     * The next selection is computed before removal, while the page is still in the tree. A
     * deleted event fires only when such a selection exists.
     */
    private void removePage(IPage page) {
        TreePath tp = TreeUtils.getNextSelection(page);
        chartManager.removePage(page);
        if (tp != null) {
            firePluginEvent(PluginEvent.TreeElementDeleted, tp);
        }
    }

    /**
     * Removing the last chart of a page also removes the page and clears the chart. Otherwise the
     * tree is told the chart node is gone.
     */
    private void removeChart(IChart chart, IPage page) {
        TreePath tp = TreeUtils.getNextSelection(chart);
        chartManager.removeChart(chart, page);
        if (page != null && page.getCharts().isEmpty()) {
            removePage(page);
            chart.clear();
        } else if (tp != null) {
            firePluginEvent(PluginEvent.TreeElementDeleted, tp);
        }
    }

    /**
     * Starts the cascade: an empty chart goes through removeChart, which can remove an empty page.
     * For example, deleting the only series of the only chart on a page removes all three.
     */
    private void removeSeries(ISeries series, IChart chart, IPage page) {
        TreePath tp = TreeUtils.getNextSelection(series);
        chartManager.removeSeries(series, chart);
        if (chart != null && chart.getSeries().isEmpty()) {
            removeChart(chart, page);
        } else if (tp != null) {
            firePluginEvent(PluginEvent.TreeElementDeleted, tp);
        }
    }

    /**
     * Any notification marks the project as changed, even one that is not a GridMessages value.
     * Only CREATE is acted on. It uses the level and path stored when the dialog was opened: 0
     * builds a new page with one chart, 1 adds a chart to the page, 2 adds a series to the chart,
     * and 3 replaces or recolours a series.
     */
    @Override
    public void update(Observable o, Object arg) {
        this.projectChanged = true;
        if (!(arg instanceof GridMessages)) {
            return;
        }
        switch ((GridMessages) arg) {
            case CREATE: {
                TreePath tp = currentPath;
                // A stored level of 0 means the dialog was opened from the root, so any leftover
                // path is ignored.
                if (activityLevel == 0) {
                    tp = null;
                }

                Expandable selected = null;
                int level;
                if (tp == null) {
                    level = 0;
                } else {
                    ITreeElement el = (ITreeElement) tp.getLastPathComponent();
                    if (!Objects.equals(el.getValue(ChartTreeKey.PLUGIN), "chartplugin")) {
                        return;
                    }
                    level = el.getIntLevel();
                    selected = el.getDefaultValue();
                }

                IWufiData data = grid.getData();
                IDataLocation dataLocation = data.getDataLocation();
                Map<String, Object> options = grid.getOptions();
                Set<Selection> positions = grid.getPositions();
                // The dialog's title option names the new chart, or renames the chart at levels 2
                // and 3.
                String chartName = (String) options.get("title");
                switch (level) {
                    case 0: {
                        // The new page is created with a null name and is bound to the data's
                        // location.
                        IPage p = chartManager.createPage(null, true, dataLocation);
                        IChart chart = chartManager.createChart(p, chartName, data, positions, options, true);
                        p.addChart(chart);
                        // A new page is a new tree node, while the lower levels only update an
                        // existing node.
                        firePluginEvent(PluginEvent.NewTreeElement, p.getTreeElement());
                        break;
                    }
                    case 1: {
                        IPage p = (IPage) selected;
                        IChart chart = chartManager.createChart(p, chartName, data, positions, options, true);
                        p.addChart(chart);
                        firePluginEvent(PluginEvent.TreeElementUpdated, tp);
                        break;
                    }
                    case 2: {
                        IChart c = (IChart) selected;
                        createSeries(data, options, positions, c);
                        c.setName(chartName);
                        firePluginEvent(PluginEvent.TreeElementUpdated, tp);
                        break;
                    }
                    case 3: {
                        ISeries s = (ISeries) selected;
                        IChart c = (IChart) getParent(tp);
                        // When the new selection calls for recalculation, the old series is
                        // removed, a new one is added and its markers are moved over. Otherwise
                        // the existing series only has its colour set again on the chart.
                        if (s.recalculateOrUpdate(data, positions, options)) {
                            if (c != null) {
                                chartManager.removeSeries(s, c);
                                c.setName(chartName);
                            }
                            ISeries series = createSeries(data, options, positions, c);
                            // Markers are copied to the new series before the old list is cleared,
                            // so they survive the replacement.
                            series.getMarkers().addAll(s.getMarkers());
                            s.getMarkers().clear();
                        } else {
                            if (c != null) {
                                c.setColor(s.getColor(), s);
                            }
                        }
                        firePluginEvent(PluginEvent.TreeElementUpdated, tp);
                        break;
                    }
                }
                // The pending creation is consumed. Level 4, level 5 or an unmatched level also
                // ends here without creating anything.
                currentPath = null;
                break;
            }
            default:
                // other states are ignored.
        }
    }

    /**
     * The user manager creates the series, and it is appended to the chart. The chart must be
     * non-null.
     */
    private ISeries createSeries(IWufiData data, Map<String, Object> options, Set<Selection> positions,
            IChart c) {
        ISeries series = chartManager.createSeries(c, data, positions, options, true);
        c.addSeries(series);
        return series;
    }

    /** recalculates one series, and returns the new constructed series */
    private ISeries recreateSeries(IChart chart, ISeries series) {
        // A series that belongs to the system manager for its data is recreated there, and any
        // other series by the user manager. For example, a user chart built from an open file's
        // data is not held by that file's system manager, so it falls through to the user manager.
        IChartManager iChartManager = chartManagerSystem.get(series.getData());
        if (iChartManager == null || !iChartManager.containsSeries(series)) {
            return this.chartManager
                    .recreateSeries(chart, series, series.getData(), series.getPositions(), series.getOptions());
        }
        return iChartManager.recreateSeries(chart, series, series.getData(), series.getPositions(), series.getOptions());
    }

    /**
     * @return the section which is mainly used to select this plugin directly.
     */
    @Override
    public String getSection() {
        return "chartplugin";
    }

    /**
     * Resets the change flags, then lets a new SaveableChart provide a fresh user manager and
     * system map before it reads the XML. The previous managers are dropped rather than merged.
     */
    @Override
    public void loadXML(XMLStreamReader reader, File file, boolean validCase) throws XMLStreamException, IOException,
            WufiException {
        projectChanged = false;
        SaveableChart s = new SaveableChart(fileManager, fac, config.getTypes());
        chartManager = s.getUserManager();
        chartManager.resetProjectChanged();
        chartManagerSystem = s.getSystemManager();
        s.loadXML(reader, file, validCase);
    }

    /**
     * Collects user pages and the roots of every system manager. The set keeps a root only once
     * even if several managers return it. Building the snapshot counts as saving, so both change
     * flags are reset.
     */
    private ISaveable createSaveableChart() {
        projectChanged = false;
        chartManager.resetProjectChanged();
        Set<IRoot> roots = chartManagerSystem
                .values()
                .stream()
                .map(IChartManager::getRoots)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
        return new SaveableChart(chartManager.getPages(), roots);
    }

    @Override
    public void saveXML(XMLStreamWriter writer, File file) throws XMLStreamException {
        createSaveableChart().saveXML(writer, file);
    }

    /**
     * Keeps system managers matched to open data files and forwards cancellation. FileChanged
     * rebuilds the system manager for the new data and passes the change on for the user manager.
     * ProjectClosed clears everything and resets the change flags.
     */
    @Override
    protected void coreEventImpl(CoreEvent event, Object o) {
        switch (event) {
            case FileOpened: { // create system charts
                IWufiData data = (IWufiData) o;
                // The system manager builds the configured default charts for the new data.
                IChartManager systemChartManager = fac.getSystemChartManager(data, config.getDefaultcharts(), config);
                IChartManager chartManager = fac.getChartManager();
                chartManagerSystem.put(data, systemChartManager);
                // Online configuration gets the new system manager and a fresh manager from the
                // factory. This local variable shadows the user-manager field.
                onlineConfig.setChartManagers(systemChartManager, chartManager);
                break;
            }
            case FileChanged: {
                WufiDataChanged changed = (WufiDataChanged) o;
                IWufiData old = changed.getOld();
                // HashMap keys are unique under equals, so at most one entry matches the old data.
                for (Entry<IWufiData, IChartManager> pairs : chartManagerSystem.entrySet()) {
                    if (Objects.equals(old, pairs.getKey())) {
                        IChartManager icm = pairs.getValue();
                        icm.clear(old);
                    }
                }
                chartManagerSystem.remove(old);
                IWufiData data = changed.getCurrent();
                // The new data gets a system manager of its own, built from the same default-chart
                // configuration.
                IChartManager man = fac.getSystemChartManager(data, config.getDefaultcharts(), config);
                chartManagerSystem.put(data, man);

                replaceChanged(changed, this.chartManager);
                break;
            }
            case FileClosed: {
                IWufiData data = (IWufiData) o;
                for (Entry<IWufiData, IChartManager> entry : chartManagerSystem.entrySet()) {
                    if (Objects.equals(data, entry.getKey())) {
                        IChartManager icm = entry.getValue();
                        icm.clear(data);
                    }
                }
                chartManagerSystem.remove(data);
                break;
            }
            case ProjectClosed: {
                // Each open data file is cleared from both its system manager and the user
                // manager.
                for (Entry<IWufiData, IChartManager> pairs : chartManagerSystem.entrySet()) {
                    IWufiData data = pairs.getKey();
                    IChartManager icm = pairs.getValue();
                    icm.clear(data);
                    this.chartManager.clear(data);
                }
                // With no file open, the user manager is cleared with null. Otherwise the per-file
                // clears above have already run and the map is emptied.
                if (chartManagerSystem.isEmpty()) {
                    this.chartManager.clear(null);
                } else {
                    chartManagerSystem.clear();
                }
                this.chartManager.resetProjectChanged();
                this.projectChanged = false;
                break;
            }
            case CancelCalculations: {
                // The user manager is always cancelled. The system manager for the given data is
                // unwrapped first, as in getChartManager.
                chartManager.cancelCalculations();
                IWufiData data = (IWufiData) o;
                for (Entry<IWufiData, IChartManager> pairs : chartManagerSystem.entrySet()) {
                    if (Objects.equals(pairs.getKey(), data)) {
                        IChartManager icm = pairs.getValue();
                        if (icm instanceof SystemChartManager) {
                            icm = ((SystemChartManager) icm).getChartManager();
                        }
                        icm.cancelCalculations();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public String getTemplateSection() {
        return "templatechart";
    }

    @Override
    public void saveTemplate(Map<Object, String> exports, Element n, Document doc) {
        // A TemplateChart is built on each call over the user manager, so templates cover user
        // charts only.
        ITemplate tmp = new TemplateChart(chartManager, config.getTypes(), handler, config.getDefaultExportFormat());
        tmp.saveTemplate(exports, n, doc);
    }

    @Override
    public void saveTemplate(Map<Object, String> exports, XMLStreamWriter writer) throws XMLStreamException {
        ITemplate tmp = new TemplateChart(chartManager, config.getTypes(), handler, config.getDefaultExportFormat());
        tmp.saveTemplate(exports, writer);
    }

    @Override
    public void applyTemplate(Path templatePath, Element n, IWufiData data, boolean withExport) {
        ITemplate tmp = new TemplateChart(chartManager, config.getTypes(), handler, config.getDefaultExportFormat());
        tmp.applyTemplate(templatePath, n, data, withExport);
    }

    @Override
    public String toString() {
        return "ChartPlugin";
    }

    /** Recalculates all series, setting the selected path and generating a new one (using the latest of the new series created) */
    private void recalculate(IChart chart, Collection<ISeries> series) {
        recalculate(chart, series, null);
    }

    /**
     * Iterates over a copy, so the loop is not affected if the chart's series list changes while
     * series are recreated. An empty collection with a null path fires the event with a null path.
     */
    private void recalculate(IChart chart, Collection<ISeries> series, @Nullable TreePath treePath) {
        ISeries latestSeries = null;

        for (ISeries next : new ArrayList<>(series)) {
            latestSeries = recreateSeries(chart, next);
        }

        // The path of the last recreated series lets the tree select the new node, for example
        // after a single series is recalculated from level 3.
        if (treePath == null && latestSeries != null) {
            treePath = TreeUtils.getPath(SimpleTreeElement.from(latestSeries));
        }

        firePluginEvent(PluginEvent.TreeElementRecalculated, treePath);
    }

    /** returns the type for the given name if within types or the subtypes, null otherwise */
    private IType getTypeForName(String name, Iterable<IType> types) {
        for (IType t : types) {
            if (Objects.equals(t.getName(), name)) {
                return t;
            }
            IType ty = getTypeForName(name, t.getSubtypes());
            if (ty != null) {
                return ty;
            }
        }
        return null;
    }

    @Override
    public boolean isTemplateExportable(TreePath path) {
        // Only charts (level 2) and series (level 3) can be exported as templates.
        if (path == null) {
            return false;
        }
        ITreeElement el = (ITreeElement) path.getLastPathComponent();
        if (!Objects.equals(el.getValue(ChartTreeKey.PLUGIN), "chartplugin")) {
            return false;
        }
        switch (el.getIntLevel()) {
            case 1: {
                return false; // there are no templates exportable with IPage
            }
            case 2: {
                return true; // we can export IChart to template
            }
            case 3: {
                return true; // we can export ISeries to template
            }
            default:
                return false;
        }
    }

    /**
     * Standard printing applies to every node of this plugin, whatever its level.
     */
    @Override
    public boolean useStdPrint(TreePath path) {
        if (path == null) {
            return false;
        }
        ITreeElement el = (ITreeElement) path.getLastPathComponent();
        return Objects.equals(el.getValue(ChartTreeKey.PLUGIN), "chartplugin");
    }

    /**
     * Standard picture export uses the same rule as printing.
     */
    @Override
    public boolean useStdPictureExport(TreePath path) {
        if (path == null) {
            return false;
        }
        ITreeElement el = (ITreeElement) path.getLastPathComponent();
        return Objects.equals(el.getValue(ChartTreeKey.PLUGIN), "chartplugin");
    }

    /**
     * Post-processor export applies only to a weighted-average XY series with temperature and
     * humidity on the two axes, in either order, and only when its first data item carries a date.
     * A series whose calculation has not ended yet (a system chart calculates when first shown)
     * counts as dated, since XYWeightedAverage gives dated items and the exports wait for it.
     * The cast assumes this module produces an XYSeriesCollection.
     */
    private boolean withPostProcessorExport(ISeries series) {
        Map<String, Object> options = series.getOptions();
        Object module = options.get("module");
        Object resx = options.get("restypex");
        Object resy = options.get("restypey");
        if (module != null && resx != null && resy != null
                && Objects.equals(module, ChartModules.XYWeightedAverage)
                && (Objects.equals(resx, OneArrayResults.ksTeta) && Objects
                .equals(resy, OneArrayResults.ksRH) || Objects.equals(resx, OneArrayResults.ksRH) && Objects
                .equals(resy, OneArrayResults.ksTeta))) {
            XYSeriesCollection col = (XYSeriesCollection) series.getDataset();
            // Only the first item of the first series is checked for a date.
            if (col.getSeriesCount() > 0 && col.getSeries(0).getItemCount() > 0) {
                return col.getSeries(0).getDataItem(0) instanceof XYDateDataItem;
            }
            Future<Void> calculation = series.getCalculation();
            // A finished calculation that left the dataset empty returns false here. Data of type
            // WufiNoFile never qualifies.
            return !(series.getData() instanceof WufiNoFile) && (calculation == null || !calculation.isDone());
        }
        return false;
    }

    private boolean withPostProcessorExport(IChart chart) {
        // Charts with zero or several series never offer the post-processor export.
        return chart.getSeries().size() == 1 && withPostProcessorExport(chart.getSeries().get(0));
    }

    @Override
    public boolean hasProjectChanged() {
        // Only the plugin flag and the user manager are consulted. System managers never count as
        // a project change.
        return projectChanged || chartManager != null && chartManager.hasProjectChanged();
    }

    @Override
    public JComponent getConfigureComponent() {
        // These online-configuration methods delegate to onlineConfig, which exists once
        // configurationLoadedImpl has run.
        return onlineConfig.getConfigureComponent();
    }

    @Override
    public void applyChanges() {
        onlineConfig.applyChanges();
    }

    @Override
    public void cancelChanges() {
        onlineConfig.cancelChanges();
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
     * Finds the chart under the mouse. When the mouse is outside the panel, the menu item's own
     * location is reused as a panel coordinate. Otherwise (1,1) is used, which selects the first
     * chart. Without a chart at that point, only the picture export runs.
     */
    private void panelPlugin(ActionEvent e) {
        Point p = panel.getMousePosition();
        if (p == null) {
            if (e.getSource() instanceof JMenuItem) {
                p = ((JMenuItem) e.getSource()).getLocation();
            } else {
                p = new Point(1, 1);
            }
        }
        Object o = panel.getComponentAt(p);
        // Without a chart under the point only picture export continues, because it draws the
        // "currentpanel" value and not a single chart.
        if (!(o instanceof MyChartPanel) && !Objects.equals(e.getActionCommand(), EXPORT_PICTURE)) {
            return;
        }
        MyChartPanel cp = o instanceof MyChartPanel ? (MyChartPanel) o : null;
        IChart chart = cp == null ? null : cp.getIChart();
        // Returns the matching post-processor for its own export command, or null for any other
        // command.
        PostProcessor postProcessor = PostProcessor.parseExportDataCommand(e.getActionCommand());
        // The command tests run in order, so the post-processor branch is reached only after the
        // two named data-export commands have failed to match.
        if (Objects.equals(e.getActionCommand(), OPTIONS)) { // modify options
            this.projectChanged = true;
            chartoptions.modifyChart(chart);
        } else if (Objects.equals(e.getActionCommand(), RECALCULATE)) {
            recalculate(chart, chart.getSeries());
        } else if (Objects.equals(e.getActionCommand(), EXPORT_DATA_1)) {
            // A configured export path that no longer exists is replaced by the current directory.
            // A null configured path stays null.
            File dir = config.getExportFilePath();
            if (dir != null && !dir.exists()) {
                globalData.requestData(null, "currentdir");
                dir = (File) globalData.getValue("currentdir");
            }
            ChartExport ce = new ChartExport(fac, dir, config);
            ce.doExport1(chart);
            File exportPath = ce.getExportPath();
            // The configured export path is remembered only when the export produced a path that
            // exists.
            if (exportPath != null && exportPath.exists()) {
                config.setExportFilePath(exportPath);
            }
        } else if (Objects.equals(e.getActionCommand(), EXPORT_DATA_POST_PROCESSOR_FILE)) {
            globalData.requestData(null, "currentdir");
            File dir = (File) globalData.getValue("currentdir");
            ChartExport ce = new ChartExport(fac, dir, config);
            ce.exportPostProcessorFile(chart);
        } else if (postProcessor != null) {
            globalData.requestData(null, "currentdir");
            File dir = (File) globalData.getValue("currentdir");
            ChartExport ce = new ChartExport(fac, dir, config);
            ce.openInPostProcessor(chart, postProcessor);
        } else if (Objects.equals(e.getActionCommand(), EXPORT_PICTURE)) {
            globalData.requestData(null, "currentpanel");
            JComponent currentPanel = (JComponent) globalData.getValue("currentpanel");
            if (currentPanel == null) {
                return;
            }
            // The path returned by the picture export becomes the new export path.
            File s = ExportUtilities.pictureExportComponent(currentPanel, handler, config.getExportFilePath());
            config.setExportFilePath(s);
        } else if (Objects.equals(e.getActionCommand(), EXPORT_CLIPBOARD)) {
            cp.doCopy();
        }
    }

    private void chartPlugin(ActionEvent e, int level) {
        // Every command marks the project as changed, including pure exports.
        this.projectChanged = true;
        switch (e.getActionCommand()) {
            case EXPORT_DATA_1: {
                // The export cases act on the node at the current tree path. The level passed in
                // is not used.
                globalData.requestData(null, "currentdir", "currentpath");
                File dir = (File) globalData.getValue("currentdir");
                TreePath tp = (TreePath) globalData.getValue("currentpath");
                ITreeElement tree = (ITreeElement) tp.getLastPathComponent();
                Expandable o = tree.getDefaultValue();
                // data export
                ChartExport ce = new ChartExport(fac, dir, config);
                ce.doExport1(o);
                break;
            }
            case EXPORT_DATA_POST_PROCESSOR_FILE: {
                globalData.requestData(null, "currentdir", "currentpath");
                File dir = (File) globalData.getValue("currentdir");
                TreePath tp = (TreePath) globalData.getValue("currentpath");
                ITreeElement tree = (ITreeElement) tp.getLastPathComponent();
                Expandable o = tree.getDefaultValue();
                // data export
                ChartExport ce = new ChartExport(fac, dir, config);
                ce.exportPostProcessorFile(o);
                break;
            }
            // Picture export stops without clearing the requested values when no panel is current.
            case EXPORT_PICTURE: {
                globalData.requestData(null, "currentdir", "currentpanel");
                JComponent currentPanel = (JComponent) globalData.getValue("currentpanel");
                if (currentPanel == null) {
                    return;
                }
                File s = ExportUtilities.pictureExportComponent(currentPanel, handler, config.getExportFilePath());
                config.setExportFilePath(s);
                break;
            }
            case DIFF: {
                globalData.requestData(null, "currentpath");
                TreePath tp = (TreePath) globalData.getValue("currentpath");
                ITreeElement te = (ITreeElement) tp.getLastPathComponent();
                IChart selected = (IChart) te.getDefaultValue();
                IPage page = (IPage) getParent(tp);
                // The diff chart is built from the first two series of the selected chart, so that
                // chart needs at least two series.
                IChart c = chartManager
                        .createDiffChart(page, "DiffChart", selected.getSeries().get(0), selected.getSeries().get(1), true);
                if (page != null) {
                    page.addChart(c);
                }
                firePluginEvent(PluginEvent.TreeElementUpdated, tp);
                break;
            }
            case EXPORT_CLIPBOARD: {
                // Clipboard copy is handled by panelPlugin through the chart panel.
                logger.warn("{} was unexpected", EXPORT_CLIPBOARD);
                break;
            }
            // Any other command is a type name from createMenuItem. The path and level are stored
            // so update(CREATE) knows where to put the result.
            default: {
                globalData.requestData(null, "currentdata", "currentpath");
                IWufiData data = (IWufiData) globalData.getValue("currentdata");
                if (data == null) {// muss zum Erzeugen da sein
                    return;
                }
                currentPath = (TreePath) globalData.getValue("currentpath");
                List<IType> types = config.getTypes();
                IType type = getTypeForName(e.getActionCommand(), types);
                activityLevel = level;
                String title;
                // At chart level the dialog is pre-filled with the chart's current name. Other
                // levels leave the title empty.
                if (level == 2 && currentPath != null) {
                    ITreeElement te = (ITreeElement) (currentPath.getLastPathComponent());
                    Expandable selected = te.getDefaultValue();
                    title = selected.getName();
                } else {
                    title = null;
                }
                grid.displayGraphicCreate(type, data, true, title);
            }
        }
        // Clears the values requested above so the next request starts empty.
        globalData.clearValues();
    }

    /**
     * A cancelled dialog, an empty name or an unchanged name leaves everything untouched. An
     * accepted name is set on the object and on its tree element, so both stay in step.
     */
    private void rename(Expandable selected) {
        String old = selected.getName();
        String s = (String) JOptionPane.showInputDialog(null, Translator
                .translate("chartplugin.dialog.rename.message"), Translator
                .translate("chartplugin.dialog.rename.title"), JOptionPane.PLAIN_MESSAGE, null, null, old);
        if (s != null && !s.isEmpty() && !Objects.equals(s, old)) {
            this.projectChanged = true;
            selected.setName(s);
            selected.getTreeElement().setName(s);
        }

    }

    /**
     * returns the parent expandable for the TreePath
     */
    private Expandable getParent(TreePath path) {
        // The path must have a parent. Results are cast by callers: a chart's parent is a page and
        // a series' parent is a chart.
        return ((ITreeElement) path.getParentPath().getLastPathComponent()).getDefaultValue();
    }
}
