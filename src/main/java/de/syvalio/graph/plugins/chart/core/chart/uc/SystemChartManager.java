/*
 * Builds the fixed set of system charts for one data set from nested chart definitions, then acts
 * as an IChartManager that mostly forwards to the wrapped ChartManager. The constructor walks the
 * definition lists and merges each definition's options with calculation dates and per-type
 * options. It skips definitions whose result types were not calculated and has the wrapped manager
 * create roots, cases, pages, charts and series. One-dimensional data gets a case with a total
 * chart plus pages of per-layer, temperature/humidity and isopleth charts, while other data gets a
 * single page on the root. The private helpers read the options and positions fields set in the
 * constructor, so they only work after the constructor has filled them, and most creation and
 * removal calls of the interface throw UnsupportedOperationException.
 */
package de.syvalio.graph.plugins.chart.core.chart.uc;

import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IMonitor;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.dt.primitives.Utils;
import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.main.core.data.et.IMaterial;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.ICase;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IChartManager;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.chart.core.chart.IRoot;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.chart.et.Case;
import de.syvalio.graph.plugins.chart.core.pluginactions.uc.ConfigurableChart;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.gui.util.SelectionType;
import de.syvalio.gui.translation.Translator;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;
import org.jfree.chart.ChartPanel;

/**
 * The SystemChartManager manages all charts created for an entire WUFI system.
 */
public class SystemChartManager implements IChartManager {

    /**
     * Creates and holds every root, page, chart and series built here; getPages, getRoots, clear,
     * isUsed, containsSeries and recreateSeries read from or forward to it.
     */
    private final ChartManager chartman;

    private final IGrid grid;

    private final IWufiData data;

    private final ConfigurableChart config;

    /**
     * Reset to an empty TreeSet for each definition map and replaced by the grid's monitor
     * positions only in the one-dimensional branch, before initTempHum and initIsopleths iterate
     * it.
     */
    private Set<IMonitor> positions;

    private final NumberFormat nf = NumberFormat.getInstance();

    /**
     * Working options of the current definition map, which the helpers copy as their starting
     * point; initWaterContentInLayer reassigns this field once per material, so the pages built
     * after it start from the last material's map.
     */
    private Map<String, Object> options;

    /**
     * Creates a {@link SystemChartManager} and builds the system charts from the given chart definitions.
     *
     * @param chartman      the chart manager
     * @param defaultgraphs a list of chart definitions
     * @param data          the data
     * @param config        the configuration
     */
    public SystemChartManager(ChartManager chartman, List<List<List<Map<String, Object>>>> defaultgraphs, IWufiData data,
            ConfigurableChart config) {
        this.chartman = chartman;
        this.data = data;
        this.config = config;
        this.grid = data.getGrid();
        // Whole-grid selection shared by the total charts and by every series added to them.
        Set<Selection> selectAll = Utils.selectWholeGridPositions(data);

        // Each outer entry yields at most one chart: creategraph and chart are reset per entry, so
        // the first map that gets past the result-type check builds the chart and later maps only
        // add series to it.
        for (List<List<Map<String, Object>>> p : defaultgraphs) {
            boolean creategraph = true;
            IChart chart = null;

            for (List<Map<String, Object>> g : p) {
                for (Map<String, Object> o : g) {
                    // Unchecked cast of the definition's "options" entry; if that entry is absent,
                    // the HashMap copy constructor receives null and throws a
                    // NullPointerException.
                    Map<String, Object> options = (Map<String, Object>) o.get("options");
                    // Copied so that the puts below never write into the definition map itself.
                    this.options = new HashMap<>(options);
                    this.positions = new TreeSet<>();
                    for (String s : this.options.keySet()) {
                    }

                    // The calculation's start and end dates with offset are stored as options, so
                    // every chart built from this map covers the calculated period.
                    this.options.put("startdate", data.getCalcInfo().getStartDateWithOffset());
                    this.options.put("enddate", data.getCalcInfo().getEndDateWithOffset());
                    // Replaces each string value with its translated text; it is called again
                    // after every putAll, because merged type options bring in untranslated
                    // strings.
                    translateOptions(this.options);

                    IRoot root = chartman.createRoot(data.getDataLocation());

                    // If any of restype, restypex or restypey names a result that is switched off
                    // in the calculation's result options, the map is skipped and nothing is added
                    // for it, so an entry whose maps are all skipped produces no chart.
                    if ((this.options.containsKey("restype")
                            && !data.getCalcInfo().getResultOptions().get((IResults) this.options.get("restype")))
                            || (this.options.containsKey("restypex")
                            && !data.getCalcInfo().getResultOptions().get((IResults) this.options.get("restypex")))
                            || (this.options.containsKey("restypey")
                            && !data.getCalcInfo().getResultOptions().get((IResults) this.options.get("restypey"))))
                        continue;

                    String systemTitle = Translator.translate("types.system.title");
                    String systemName = Translator.translate("types.system.name");

                    // One-dimensional data is organised under a case; other data gets a single
                    // page directly under the root.
                    if (data.is1D()) {
                        // The type options are merged over the definition's options, and title and
                        // name are then overwritten with the system strings, so a title or name
                        // from the type never reaches the chart.
                        this.options.putAll(config.getTypeForString("types.t6.name").getOptions());
                        translateOptions(this.options);

                        this.options.put("title", systemTitle);
                        this.options.put("name", systemName);
                        if (!creategraph) {
                            // Later maps only add a series to the chart built by the first map.
                            ISeries s = chartman.createSeries(chart, data, selectAll, this.options, false);
                            chart.addSeries(s);
                            continue;
                        }
                        ICase iCase = chartman.createCase(root, data.getCaseNames(1),
                                data.getName(), data.getCaseNumber(),
                                data.getDataLocation().isValidCase(), data.getDataLocation());

                        // Compared by identity with Case.INVALID_CASE; for an invalid case nothing
                        // is built and creategraph stays true, so the next map of the same entry
                        // tries again.
                        if (iCase != Case.INVALID_CASE) {
                            iCase.mayExpand(true);

                            IPage totalWaterContent = chartman.createPage(iCase, true, data.getDataLocation());
                            // Cleared as soon as the page exists, so the remaining maps of this
                            // entry add series to this chart instead of building new pages.
                            creategraph = false;

                            String chartName = (String) this.options.get("title");
                            // Built on the opening thread: like every system chart, it calculates
                            // when first shown, so no calculation touches its dataset meanwhile.
                            chart = chartman.createChart(totalWaterContent, chartName, data, selectAll,
                                    this.options, false);
                            totalWaterContent.addChart(chart);
                            totalWaterContent.setName((String) this.options.get("name"));
                            totalWaterContent.setHasChild(false);
                            nf.setMinimumFractionDigits(4);
                            // Filled here, before the helper pages are built, because initTempHum
                            // and initIsopleths create one chart per monitor position.
                            positions = grid.getMonitorPositions();

                            // Call order matters: initWaterContentInLayer reassigns the options
                            // field, so the temperature/humidity and isopleth pages start from the
                            // options of the last material layer.
                            IPage waterContent = initWaterContentInLayer(iCase, false);

                            IPage monitorTetaPhi = initTempHum(iCase, false);

                            IPage monitorIsopleths = initIsopleths(iCase, false, data.getDataLocation());

                            // The pages are added to the case in this order: total water content,
                            // layers, temperature/humidity, isopleths.
                            iCase.addPage(totalWaterContent);
                            iCase.addPage(waterContent);
                            iCase.addPage(monitorTetaPhi);
                            iCase.addPage(monitorIsopleths);
                        }
                    } else {
                        this.options.put("title", systemTitle);
                        this.options.put("name", systemName);
                        if (creategraph) {
                            // Only the total chart is built for this data, with no case and no
                            // monitor pages.
                            IPage totalWaterContent2D = chartman.createPage(root, true, data.getDataLocation());

                            creategraph = false;

                            chart = chartman.createChart(totalWaterContent2D, systemTitle, data, selectAll, this.options,
                                    false);
                            totalWaterContent2D.addChart(chart);
                            chart.setHasChild(false);
                            totalWaterContent2D.setName(systemName);
                            root.addPage(totalWaterContent2D);
                            totalWaterContent2D.setHasChild(false);
                        } else {
                            // chart is non-null here, because creategraph turns false only in the
                            // same step that assigns chart.
                            ISeries s = chartman.createSeries(chart, data, selectAll, this.options, false);
                            chart.addSeries(s);
                        }
                    }
                }
            }
        }
    }

    /*
     * Creates the isopleth charts for the exterior surface, each monitor position and the interior surface
     */
    private IPage initIsopleths(Expandable root, boolean create, IDataLocation dataLocation) {
        // Unexpanded and not selectable, so the page serves only to group the isopleth charts
        // below it.
        IPage monitorIsopleths = chartman.createPage(root, false, dataLocation);
        monitorIsopleths.mayExpand(true);
        monitorIsopleths.setSelectable(false);
        monitorIsopleths.setName(
                Translator.translate("monitor.position")
                        + " " + Translator.translate("types.t4.name"));

        IChart chart;
        // A private copy with the type options merged over it, so the options field is not changed
        // by this method.
        Map<String, Object> options4 = new HashMap<>(options);
        options4.putAll(config.getTypeForString("types.t4.name").getOptions());
        translateOptions(options4);
        // Set after the merge, so the type options cannot switch limits back on.
        options4.put("withlim", false);
        String title = Translator.translate("monitor.surface.exterior.name");
        options4.put("title", title);
        // Set only here, but each later chart copies options4, so the monitor and interior charts
        // keep this module unless the type options define their own module.
        options4.put("module", ChartModules.XYWeightedAverage);
        Set<Selection> pointExt = new HashSet<>();
        // The exterior chart selects the single cell with coordinates 1 to 1 in both directions,
        // while the interior chart below uses cell getSizeX() - 2.
        pointExt.add(new Selection(1, 1, 1, 1));

        String chartName = (String) options4.get("title");
        chart = chartman.createChart(monitorIsopleths, chartName, data, pointExt, options4, create);

        monitorIsopleths.addChart(chart);
        chart.setHasChild(false);

        // One chart per monitor position, titled with the material name and relative position, for
        // example "Brick (0.05 m)" for a position 0.05 m into a brick layer.
        for (IMonitor s : positions) {
            // A fresh copy for each chart, so the map already passed to the previous createChart
            // call is not changed afterwards.
            options4 = new HashMap<>(options4);
            options4.putAll(config.getTypeForString("types.t4.name").getOptions());
            translateOptions(options4);
            options4.put("withlim", false);
            options4.put("title", s.getMaterialName() + " (" + s.getRelativeGridPosition() + " m)");
            chartName = (String) options4.get("title");
            Set<Selection> pointMon = new HashSet<>();
            int absoluteGridCellNumber = s.getAbsoluteGridCellNumber();
            // The selection covers only the monitor's absolute grid cell.
            pointMon.add(new Selection(absoluteGridCellNumber, 1, absoluteGridCellNumber, 1));
            chart = chartman.createChart(monitorIsopleths, chartName, data, pointMon, options4, create);

            monitorIsopleths.addChart(chart);
            chart.setHasChild(false);
        }
        options4 = new HashMap<>(options4);
        options4.putAll(config.getTypeForString("types.t4.name").getOptions());
        translateOptions(options4);

        Set<Selection> pointInt = new HashSet<>();
        // For a grid whose getSizeX() is 20, the interior chart selects cell 18.
        int lastGridElement = data.getGrid().getSizeX() - 2;
        pointInt.add(new Selection(lastGridElement, 1, lastGridElement, 1));
        options4.put("withlim", false);

        title = Translator.translate("monitor.surface.interior");
        options4.put("title", title);

        chartName = (String) options4.get("title");
        chart = chartman.createChart(monitorIsopleths, chartName, data, pointInt, options4, create);

        monitorIsopleths.addChart(chart);
        chart.setHasChild(false);

        return monitorIsopleths;
    }

    /*
     * Creates the temperature and humidity chart for surface exterior, surface interior and monitor position
     */
    private IPage initTempHum(Expandable root, boolean create) {
        // Options for the second series of each chart; unlike options2, this one map object is
        // passed to every createSeries call, and the t3 options are merged and translated into it
        // again before each use.
        Map<String, Object> options3 = new HashMap<>(options);
        IChart chart;
        IPage monitorTetaPhi = chartman.createPage(root, false, data.getDataLocation());
        monitorTetaPhi.mayExpand(true);
        monitorTetaPhi.setSelectable(false);

        monitorTetaPhi.setName(
                Translator.translate("monitor.position")
                        + " " + Translator.translate("monitor.position.tetaPhi"));

        // Options for the charts themselves, built from a copy of the field with the t2 type
        // options merged over it.
        Map<String, Object> options2 = new HashMap<>(options);
        options2.putAll(config.getTypeForString("types.t2.name").getOptions());
        translateOptions(options2);

        String title = Translator.translate("monitor.surface.exterior.name");
        options2.put("title", title);
        options3.putAll(config.getTypeForString("types.t3.name").getOptions());
        translateOptions(options3);

        Set<Selection> pointExt = new HashSet<>();
        pointExt.add(new Selection(1, 1, 1, 1));

        ISeries serie;
        String chartName = (String) options2.get("title");
        // The series joins the tree under its chart, whichever thread builds the charts.
        chart = chartman.createChart(monitorTetaPhi, chartName, data, pointExt, options2, create);
        // Each chart holds two series at the same cell: the one the chart creates from options2
        // and this one from options3.
        serie = chartman.createSeries(chart, data, pointExt, options3, create);
        chart.addSeries(serie);
        monitorTetaPhi.addChart(chart);
        chart.setHasChild(false);

        for (IMonitor s : positions) {
            // Copied again, so the map handed to the previous chart is not changed afterwards.
            options2 = new HashMap<>(options2);
            options2.putAll(config.getTypeForString("types.t2.name").getOptions());
            translateOptions(options2);

            options2.put("title", s.getMaterialName() + " (" + s.getRelativeGridPosition() + " m)");
            options3.putAll(config.getTypeForString("types.t3.name").getOptions());
            translateOptions(options3);
            Set<Selection> pointMon = new HashSet<>();
            int absoluteGridCellNumber = s.getAbsoluteGridCellNumber();
            pointMon.add(new Selection(absoluteGridCellNumber, 1, absoluteGridCellNumber, 1));
            chartName = (String) options2.get("title");
            chart = chartman.createChart(monitorTetaPhi, chartName, data, pointMon, options2, create);
            serie = chartman.createSeries(chart, data, pointMon, options3, create);
            chart.addSeries(serie);
            monitorTetaPhi.addChart(chart);
            chart.setHasChild(false);
        }
        options2 = new HashMap<>(options2);
        options2.putAll(config.getTypeForString("types.t2.name").getOptions());
        translateOptions(options2);
        title = Translator.translate("monitor.surface.interior");
        options2.put("title", title);
        options3.putAll(config.getTypeForString("types.t3.name").getOptions());
        translateOptions(options3);
        Set<Selection> pointInt = new HashSet<>();
        // Same interior cell as the isopleth page, for example 18 when getSizeX() is 20.
        int lastGridElement = data.getGrid().getSizeX() - 2;
        pointInt.add(new Selection(lastGridElement, 1, lastGridElement, 1));
        chartName = (String) options2.get("title");
        chart = chartman.createChart(monitorTetaPhi, chartName, data, pointInt, options2, create);
        serie = chartman.createSeries(chart, data, pointInt, options3, create);
        chart.addSeries(serie);
        monitorTetaPhi.addChart(chart);
        chart.setHasChild(false);
        return monitorTetaPhi;
    }

    /*
     * Creates one water content chart per material layer
     */
    private IPage initWaterContentInLayer(Expandable root, boolean create) {
        IPage waterContent = chartman.createPage(root, false, data.getDataLocation());
        waterContent.mayExpand(true);
        waterContent.setSelectable(false);
        waterContent.setName(Translator.translate("water.content.layer"));

        // One chart per material, which selects every grid cell that the grid reports for that
        // material; with no materials the page stays empty and the options field is unchanged.
        for (IMaterial imp : data.getMaterials()) {

            // Assigns the field rather than a local, so each material's title and name go into a
            // new map and the last one stays in the field after this method returns.
            options = new HashMap<>(options);
            options.putAll(config.getTypeForString("types.t1.name").getOptions());
            translateOptions(options);
            options.put("title", imp.getName());
            options.put("name", imp.getName());

            Set<Selection> points = new HashSet<>(grid.getMaterialPosition(imp));
            String chartName = (String) options.get("title");
            IChart chart = chartman.createChart(waterContent, chartName, data, points, options, create);
            waterContent.addChart(chart);
            chart.setHasChild(false);
        }
        return waterContent;
    }

    /**
     * Callers that need to create or remove elements must go through the returned manager, because
     * those calls on this class throw.
     */
    public IChartManager getChartManager() {
        return chartman;
    }

    /**
     * Translates every string in options.
     *
     * @param options the map of options
     */
    private void translateOptions(Map<String, Object> options) {
        // Overwriting the value of a key that already exists is not a structural change to a
        // HashMap, so putting during this iteration does not cause a
        // ConcurrentModificationException; non-string values such as dates, booleans and enums are
        // left unchanged.
        for (Map.Entry<String, Object> entry : options.entrySet()) {
            String ss = entry.getKey();
            Object x = entry.getValue();

            if (x instanceof String) {
                String sss = (String) x;
                sss = Translator.translate(sss);
                options.put(ss, sss);
            }
        }
    }

    @Override
    public List<IPage> getPages() {
        return chartman.getPages();
    }

    @Override
    public IPage createPage(Expandable parent, String name, boolean expanded, IDataLocation dataLocation) {
        // Like the other creation and removal methods of this class, this throws, so pages can
        // only be added through the constructor or the wrapped manager.
        throw new UnsupportedOperationException();
    }

    @Override
    public IPage createPage(Expandable parent, boolean expanded, IDataLocation dataLocation) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICase createCase(IRoot root, String name, String dataName, int caseNumber, boolean validCase,
            IDataLocation dataLocation) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IRoot> getRoots() {
        return chartman.getRoots();
    }

    @Override
    public void removePage(IPage page) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IRoot createRoot(IDataLocation dataLocation) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IChart createChart(Expandable parent, String chartname, IWufiData data, Set<Selection> positions,
            Map<String, Object> options, boolean create) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ISeries createSeries(Expandable parent, IWufiData data, Set<Selection> positions,
            Map<String, Object> options, boolean create) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ISeries recreateSeries(IChart chart, ISeries series, IWufiData data, Set<Selection> positions,
            Map<String, Object> options) {
        // Forwards, so series of system charts can still be rebuilt with new positions or options.
        return chartman.recreateSeries(chart, series, data, positions, options);
    }

    public Set<ChartModules> getCalculationModules() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void cancelCalculations() {
        throw new UnsupportedOperationException();
    }

    public Map<String, Object> getSettingsForModule(ChartModules module) {
        throw new UnsupportedOperationException();
    }

    public List<IType> getTypes() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCompatible(ChartModules is, ChartModules with) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear(@Nullable IWufiData data) {
        // null is passed through unchanged, as the annotation allows.
        chartman.clear(data);
    }

    @Override
    public IChart createChart(Expandable parent, String chartname, IWufiData data, List<Object> seriesdata, Set<Selection> positions,
            Map<String, Object> options, boolean create) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ISeries createSeries(Expandable parent, IWufiData data, List<Object> seriesdata, Set<Selection> positions,
            Map<String, Object> options, boolean create) {
        throw new UnsupportedOperationException();
    }

    public SelectionType getSelectionType(ChartModules module) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IChart createDiffChart(Expandable parent, String chartname, ISeries s1, ISeries s2, boolean create) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsSeries(ISeries series) {
        return chartman.containsSeries(series);
    }

    @Override
    public void updateCharts() {
        // Calls updateChart on every chart of every page the wrapped manager holds, not only on
        // the system charts.
        for (IPage iPage : getPages()) {
            for (IChart iChart : iPage.getCharts()) {
                iChart.updateChart();
            }
        }
    }

    @Override
    public ChartPanel getChartPanel(IChart chart) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasProjectChanged() {
        // Always false, and resetProjectChanged does nothing, so this manager never marks the
        // project as changed.
        return false;
    }

    @Override
    public void resetProjectChanged() {

    }

    @Override
    public boolean isUsed(IWufiData data) {
        return chartman.isUsed(data);
    }

    @Override
    public void removeChart(IChart chart, IPage page) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeSeries(ISeries series, IChart chart) {
        throw new UnsupportedOperationException();
    }
}
