/*
 * Keeps the project's chart hierarchy of roots, cases, pages, charts and series in its own lists
 * and mirrors every change into the inherited tree through addToParent, insertIntoParent, replace
 * and removeFromParent. A series gets its data either from a calculation supplied by the
 * calculation manager or from precomputed items packed into a JFreeChart time or XY dataset. A
 * chart takes the chart type that registerChart stored for the series' "module" option. Removal
 * cascades from page to chart to series, and each removed series has its calculation Future
 * cancelled with interruption. A panel is built per chart on first request and cached until that
 * chart is removed or cleared.
 */
package de.syvalio.graph.plugins.chart.core.chart.uc;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.main.core.data.et.WufiNoFile;
import de.syvalio.graph.main.util.guiutil.tree.ElementTree;
import de.syvalio.graph.main.util.guiutil.tree.TreeUtils;
import de.syvalio.graph.plugins.chart.core.calculation.ICalculation;
import de.syvalio.graph.plugins.chart.core.calculation.ICalculationManager;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;
import de.syvalio.graph.plugins.chart.core.calculation.et.LimitingFunction;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.ICase;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IChartAdmin;
import de.syvalio.graph.plugins.chart.core.chart.IChartManager;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.chart.core.chart.IRoot;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.chart.et.Case;
import de.syvalio.graph.plugins.chart.core.chart.et.Chart;
import de.syvalio.graph.plugins.chart.core.chart.et.Page;
import de.syvalio.graph.plugins.chart.core.chart.et.Root;
import de.syvalio.graph.plugins.chart.core.chart.et.Series;
import de.syvalio.graph.plugins.chart.gui.jfreechart.panel.MyChartPanel;
import de.syvalio.graph.plugins.chart.gui.jfreechart.plot.MyValueMarker;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;
import org.jfree.chart.ChartPanel;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to every page and chart it creates or copies, and stops listening to them when they are
 * removed.
 */
public class ChartManager extends TreeManager implements IChartManager, IChartAdmin {
    private static final Logger logger = LoggerFactory.getLogger(ChartManager.class);
    private final ICalculationManager calcman;
    /**
     * Filled by registerChart and read by createChart to pick the chart type for a module.
     */
    private final Map<ChartModules, ChartType> charts;
    /**
     * Groups of mutually compatible modules: two modules count as compatible when at least one
     * group holds both of them.
     */
    private final Set<Set<ChartModules>> compatible;
    private final List<IType> types;
    /**
     * Holds every page, whatever its parent in the tree, and the position in this list decides the
     * number that removePage gives to pages with default names.
     */
    private final List<IPage> pages;
    private final List<IRoot> roots;
    /**
     * Cases across all roots, which clear uses to decide whether any roots may still be dropped.
     */
    private final List<ICase> cases;
    /**
     * Panel cache for getChartPanel, and entries are removed whenever their chart leaves the
     * manager.
     */
    private final Map<IChart, ChartPanel> chartMap = new HashMap<>();

    public ChartManager(ICalculationManager calcman, ElementTree tree, Predicate<Expandable> predicate) {
        super(tree, predicate);
        this.calcman = calcman;
        charts = new EnumMap<>(ChartModules.class);
        types = new ArrayList<>();
        compatible = new HashSet<>(16);
        pages = new ArrayList<>();
        roots = new ArrayList<>();
        cases = new ArrayList<>();
    }

    @Override
    public List<IPage> getPages() {
        // Returns the field itself, so callers see the manager's list and any change they make to
        // it.
        return pages;
    }

    @Override
    public List<IRoot> getRoots() {
        return roots;
    }

    /**
     * True only when the pages hold at least one series of the given data and that data is not closed.
     */
    @Override
    public boolean isUsed(final IWufiData data) {
        // Gathers the data of every series on every page that equals the argument, so a single
        // closed match makes the result false. Example: two series of this data, one of them
        // closed, gives false, and no series at all also gives false.
        List<IWufiData> collect = pages.stream().map(IPage::getCharts).flatMap(Collection::stream)
                .map(IChart::getSeries).flatMap(Collection::stream)
                .map(ISeries::getData).filter(d -> Objects.equals(d, data)).collect(Collectors.toList());
        return !collect.isEmpty() && collect.stream().noneMatch(IWufiData::isClosed);
    }

    @Override
    public IPage createPage(final @Nullable Expandable parent, final String name, final boolean expanded, final IDataLocation dataLocation) {
        // Appends at the end of the page list and attaches the page under the given parent, which
        // may be null.
        IPage p = new Page(name, dataLocation);
        p.setExpanded(expanded);
        p.addListener(this);
        pages.add(p);
        addToParent(parent, p);
        return p;
    }

    /**
     * Used only by copy, and it inserts the page at the top level of the tree.
     */
    private IPage createPage(final String name, final int index, final IDataLocation dataLocation) {
        final IPage p = new Page(name, dataLocation);
        // The index is clamped only for the list, so the tree still receives the raw index.
        // Example: with 3 pages and index 7, the page goes to list position 3.
        pages.add(Math.min(pages.size(), index), p);
        p.addListener(this);
        insertIntoParent(null, p, index);
        return p;
    }

    @Override
    public ICase createCase(final IRoot root, final String caseName, final String dataName, final int caseNumber, final boolean validCase, final IDataLocation dataLocation) {
        // A case counts as a duplicate when both its name and its data name match an existing case
        // of the root.
        for (final ICase aCase : root.getCases()) {
            if (Objects.equals(aCase.getName(), caseName)
                    && Objects.equals(aCase.getDataName(), dataName)) {
                // Returns the shared invalid marker instead of null, and nothing is registered or
                // attached in that case.
                return Case.INVALID_CASE;
            }
        }
        final ICase iCase = new Case(dataLocation, caseName, dataName, caseNumber, validCase);
        root.addCase(iCase);
        cases.add(iCase);
        addToParent(root, iCase);
        return iCase;
    }

    @Override
    public IRoot createRoot(final IDataLocation dataLocation) {
        // The new root is built first only so it can be compared with equalsInTree. When an equal
        // root already exists, that root is returned and the new one is discarded without being
        // attached.
        IRoot root = new Root(dataLocation);
        return roots.stream().filter(r -> r.equalsInTree(root)).findAny().orElseGet(() -> {
            addToParent(null, root);
            roots.add(root);
            return root;
        });
    }

    @Override
    public IPage createPage(final Expandable parent, final boolean expanded, final IDataLocation dataLocation) {
        // The default name is the translated page prefix followed by the page count plus one.
        // Example: with 2 existing pages, the suffix is 3.
        final int i = pages.size() + 1;
        final IPage p = new Page(Translator.translate("chartmanager.page") + i, dataLocation);
        p.setExpanded(expanded);
        p.addListener(this);
        pages.add(p);
        addToParent(parent, p);
        return p;
    }

    @Override
    public void removeSeries(final ISeries series, final IChart chart) {
        // A null Future means no calculation is attached. Otherwise the running calculation is
        // interrupted before the series is detached.
        Future<Void> future = series.getCalculation();
        if (future != null) {
            future.cancel(true);
        }
        // A null chart is allowed, and the series still leaves the tree.
        if (chart != null) {
            chart.removeSeries(series);
        }
        removeFromParent(series);
    }

    @Override
    public void removeChart(final IChart chart, final IPage page) {
        chartMap.remove(chart);
        chart.removeListener(this);
        // Iterates over a copy because removeSeries calls chart.removeSeries, which changes the
        // list being walked.
        for (final ISeries series : new ArrayList<>(chart.getSeries())) {
            removeSeries(series, chart);
        }
        if (page != null) {
            page.removeChart(chart);
        }
        removeFromParent(chart);
    }

    @Override
    public void removePage(final IPage page) {
        for (final IChart chart : page.getCharts()) {
            removeChart(chart, page);
            page.removeChart(chart);
        }
        // The page leaves the list before renumbering, so the remaining pages are numbered by
        // their new positions.
        pages.remove(page);
        page.removeListener(this);
        final Expandable parent = TreeUtils.getParent(page);
        if (parent instanceof IRoot) {
            ((IRoot) parent).removePage(page);
        } else if (parent instanceof ICase) {
            ((ICase) parent).removePage(page);
        }
        // check and set all new page names
        final Pattern pattern = Pattern.compile(Translator.translate("chartmanager.page") + "\\d+");
        for (int i = 0; i < pages.size(); i++) {
            final IPage p = pages.get(i);
            if (pattern.matcher(p.getName()).matches()) {
                p.setName(Translator.translate("chartmanager.page") + (i + 1));
            }
        }
        // The page is detached from the tree only after its charts are gone and the names are
        // settled.
        removeFromParent(page);
    }

    /**
     * Title and axis labels come from the "title", "xaxis" and "yaxis" options, the dataset from
     * the series and the data location from the parent. The series is attached under the new chart
     * here, which is why the callers build it with addToParent set to false.
     */
    private IChart createChart(final Expandable parent, final String chartname, final ISeries series, final Map<String, Object> options) {
        final ChartModules module = (ChartModules) options.get("module");
        final ChartType chartType = charts.get(module);
        IChart ch = new Chart(chartname, chartType, (String) options.get("title"), (String) options.get("xaxis"),
                (String) options.get("yaxis"), series.getDataset(), parent.getDataLocation());
        addToParent(parent, ch);
        addToParent(ch, series);
        ch.addSeries(series);
        ch.addListener(this);
        return ch;
    }

    @Override
    public IChart createChart(final Expandable parent, final String chartname, final IWufiData data, final Set<Selection> positions, final Map<String, Object> options, final boolean create) {
        // A null parent and false keep the series out of the tree until the chart that will hold
        // it exists.
        final ISeries series = createSeries(null, data, positions, options, create, false);
        IChart chart = createChart(parent, chartname, series, options);
        return chart;
    }

    @Override
    public ISeries createSeries(final Expandable parent, final IWufiData data, final Set<Selection> positions, final Map<String, Object> options, final boolean create) {
        return createSeries(parent, data, positions, options, create, true);
    }

    /**
     * For real data files, an "enddate" option later than the data's calculation end date is
     * replaced by that end date. This changes the caller's options map before the calculation is
     * requested.
     */
    ISeries createSeries(final Expandable parent, final IWufiData data, final Set<Selection> positions, final Map<String, Object> options, final boolean create, boolean addToParent) {
        if (!(data instanceof WufiNoFile)) {
            final Date optEnd = (Date) options.get("enddate");
            if (optEnd != null) {
                final Date end = data.getCalcInfo().getEndDate();
                if (end.getTime() < optEnd.getTime()) {
                    options.put("enddate", end);
                }
            }
        }
        // The calculation is requested with the possibly capped options, and the same map is
        // stored in the series.
        final ICalculation calc = calcman.getCalculation(data, positions, options);
        final ISeries series = new Series(data, positions, options, calc, create);
        if (addToParent) {
            addToParent(parent, series);
        }
        return series;
    }

    @Override
    public ISeries recreateSeries(final IChart chart, final ISeries seriesOld, final IWufiData data, final Set<Selection> positions, final Map<String, Object> options) {
        // The old calculation is interrupted and the old series is taken out of the chart before
        // its replacement is built.
        Future<Void> future = seriesOld.getCalculation();
        if (future != null) {
            future.cancel(true);
        }
        chart.removeSeries(seriesOld);

        final ISeries seriesNew = createSeries(chart, data, positions, options, true, false);
        // Copies the marker references, so the old and new series share the same marker objects.
        seriesNew.getMarkers().addAll(seriesOld.getMarkers());
        chart.addSeries(seriesNew);

        // Swaps the series in place in the tree, so the new series keeps the old one's position.
        replace(seriesOld, seriesNew);
        return seriesNew;
    }

    @Override
    public IChart createChart(final Expandable parent, final String chartname, final IWufiData data, final List<Object> seriesdata, final Set<Selection> positions, final Map<String, Object> options, final boolean create) {
        // Precomputed items bypass the calculation manager unless the list is empty.
        final ISeries series = createSeries(null, data, seriesdata, positions, options, create, false);
        return createChart(parent, chartname, series, options);
    }

    @Override
    public ISeries createSeries(final Expandable parent, final IWufiData data, final List<Object> seriesdata, final Set<Selection> positions, final Map<String, Object> options, final boolean create) {
        return createSeries(parent, data, seriesdata, positions, options, create, true);
    }

    private ISeries createSeries(final Expandable parent, final IWufiData data, final List<Object> seriesdata, final Set<Selection> positions, final Map<String, Object> options, final boolean create, boolean addToParent) {
        XYDataset dataset = null;
        final ISeries series;
        // With no items, this falls back to the calculation-based overload, which runs without
        // attaching.
        if (!seriesdata.isEmpty()) {
            final ChartModules module = (ChartModules) options.get("module");
            final String name = (String) options.get("name");
            // Modules outside both groups leave the dataset null.
            switch (module) {
                case FluxOverTime:
                case FluxOverTimeAverage:
                case WeightedAverageOverTime:
                case WeightedMovingAverageOverTime:
                case WeightedFixedAverageOverTime:
                    TimeSeriesCollection tsc = new TimeSeriesCollection();
                    TimeSeries ts = new TimeSeries(name);
                    tsc.addSeries(ts);
                    // The collection listener is detached during the bulk add so the collection is
                    // not notified for each item, and it is re-added afterwards. Every item must
                    // be a TimeSeriesDataItem.
                    ts.removeChangeListener(tsc);
                    for (final Object aSeriesdata : seriesdata) {
                        ts.add((TimeSeriesDataItem) aSeriesdata);
                    }
                    ts.addChangeListener(tsc);
                    dataset = tsc;
                    break;
                case Profile:
                case XYWeightedAverage:
                    XYSeriesCollection xysc = new XYSeriesCollection();
                    // The arguments turn off auto-sorting and allow duplicate x values, so points
                    // keep the order they are given, which a profile needs.
                    XYSeries xys = new XYSeries(name, false, true);
                    xysc.addSeries(xys);
                    xys.removeChangeListener(xysc);
                    for (final Object aSeriesdata : seriesdata) {
                        xys.add((XYDataItem) aSeriesdata);
                    }
                    // The curves of the limiting function are added after the main series, so the
                    // main series stays at index 0.
                    LimitingFunction limitingType = (LimitingFunction) options.get("limitingFunction");
                    for (final XYSeries ser : limitingType.series()) {
                        xysc.addSeries(ser);
                    }
                    xys.addChangeListener(xysc);
                    dataset = xysc;
                    break;
            }
            // This constructor takes a ready dataset and no calculation.
            series = new Series(data, positions, options, dataset);
        } else {
            series = createSeries(parent, data, positions, options, create, false);
        }
        if (addToParent) {
            addToParent(parent, series);
        }
        return series;
    }

    public List<IType> getTypes() {
        return types;
    }

    public Set<ChartModules> getCalculationModules() {
        return calcman.getCalculationModules().keySet();
    }

    @Override
    public void registerChart(final ChartModules module, final ChartType chart) {
        charts.put(module, chart);
    }

    @Override
    public void registerType(final IType type) {
        types.add(type);
    }

    @Override
    public boolean isCompatible(final ChartModules is, final ChartModules with) {
        // A null module or two equal modules always count as compatible. Otherwise a registered
        // group must hold both. Example: with the group {A, B}, the pair A and B is compatible,
        // while A and C is not.
        if (is != null && with != null && is != with) {
            for (Set<ChartModules> set : compatible) {
                if (set.contains(is) && set.contains(with)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void registerCompatibleModule(final Set<ChartModules> compatible) {
        // Stores the caller's set itself, without copying it.
        this.compatible.add(compatible);
    }

    @Override
    public void clear(final @Nullable IWufiData data) {
        // Without roots, every page is cleared and the list emptied, whatever data is passed.
        if (roots.isEmpty()) {
            clearPages(pages);
            removeAllChildren(pages);
            pages.clear();
        } else {
            if (data != null) {
                IDataLocation dataLocation = data.getDataLocation();
                // Iterates over copies because roots and root cases are removed inside the loop.
                for (final IRoot root : new ArrayList<>(roots)) {
                    if (root.is1D()) {
                        for (ICase iCase : new ArrayList<>(root.getCases())) {
                            // For one-dimensional roots, cases are matched by comparing their data
                            // name with the data location's title.
                            if (Objects.equals(dataLocation.getTitle(), iCase.getDataName())) {
                                cases.remove(iCase);
                                // This local shadows the field, and clearPages also removes these
                                // pages from the field list.
                                List<IPage> pages = iCase.getPages();
                                clearPages(pages);
                                iCase.clear();
                                root.removeCase(iCase);
                                removeFromParent(iCase);
                            }
                        }

                        // A one-dimensional root that has lost its last case is cleared and
                        // dropped.
                        if (root.getCases().isEmpty()) {
                            root.clear();
                            roots.remove(root);
                            removeFromParent(root);
                        }
                    } else if (Objects.equals(dataLocation.getFileName(), root.getDataLocation().getFileName())) {
                        clearPages(root.getPages());
                        roots.remove(root);
                        removeFromParent(root);
                    }
                }
            }
            // Also runs when data is null, and it drops all roots once no cases or pages are left.
            if (cases.isEmpty() && pages.isEmpty()) {
                removeAllChildren(roots);
                roots.clear();
            }
        }
    }

    /**
     * Cancels each series calculation, drops cached panels, and detaches series, then charts, then
     * pages from the tree.
     */
    private void clearPages(List<IPage> pages) {
        try {
            for (IPage page : pages) {
                for (final IChart chart : page.getCharts()) {
                    // remove all elements from tree
                    for (final ISeries series : chart.getSeries()) {
                        Future<Void> future = series.getCalculation();
                        if (future != null) {
                            future.cancel(true);
                        }
                        removeFromParent(series);
                    }
                    chartMap.remove(chart);
                    removeFromParent(chart);
                }
                removeFromParent(page);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        // When the argument is the field itself, as clear passes it, this empties the list.
        this.pages.removeAll(pages);
    }

    @Override
    public void cancelCalculations() {
        // Reaches only charts on pages held in the page list.
        for (final IPage page : pages) {
            for (final IChart chart : page.getCharts()) {
                for (final ISeries series : chart.getSeries()) {
                    Future<Void> future = series.getCalculation();
                    if (future != null) {
                        future.cancel(true);
                    }
                }
            }
        }
    }

    @Override
    public IChart createDiffChart(final Expandable parent, final String chartname, final ISeries s1, final ISeries s2, final boolean create) {
        // Both series must use the same module, and XYWeightedAverage is refused, so null is
        // returned in those cases.
        final ChartModules modules1 = (ChartModules) s1.getOptions().get("module");
        final ChartModules modules2 = (ChartModules) s2.getOptions().get("module");
        if (modules1 != modules2) {
            return null;
        } else if (modules1 == ChartModules.XYWeightedAverage) {
            return null;
        }
        final XYDataset ds1 = s1.getDataset();
        final XYDataset ds2 = s2.getDataset();
        // Only time-series datasets yield a diff chart, and only the first series of each
        // collection is used. Any other dataset gives null.
        if (ds1 instanceof TimeSeriesCollection) {
            final TimeSeries ts = new TimeSeries(chartname);
            final TimeSeriesCollection series = new TimeSeriesCollection();
            series.addSeries(ts);
            final TimeSeries ts1 = ((TimeSeriesCollection) ds1).getSeries(0);
            final TimeSeries ts2 = ((TimeSeriesCollection) ds2).getSeries(0);
            final Set<RegularTimePeriod> set1 = new HashSet<>(ts1.getTimePeriods());
            final Set<RegularTimePeriod> set2 = new HashSet<>(ts2.getTimePeriods());
            // Keeps only periods present in both series, so periods found in just one are dropped.
            set1.retainAll(set2);
            for (final RegularTimePeriod period : set1) {
                final Number n1 = ts1.getValue(period);
                final Number n2 = ts2.getValue(period);
                // The value is the first minus the second. Example: 5 and 3 at one period give 2.
                ts.add(period, n1.doubleValue() - n2.doubleValue());
            }
            // The diff series reuses the first series' data, positions and options map, and it has
            // no calculation.
            final ISeries ser = new Series(s1.getData(), s1.getPositions(), s1.getOptions(), series);
            return createChart(parent, chartname, ser, s1.getOptions());
        }
        return null;
    }

    @Override
    public boolean containsSeries(final ISeries series) {
        // Searches by equality through every page, chart and series, and stops at the first match.
        for (final IPage iPage : pages) {
            for (final IChart iChart : iPage.getCharts()) {
                for (final ISeries iSeries : iChart.getSeries()) {
                    if (Objects.equals(iSeries, series)) {
                        return true;
                    }
                }
            }
        }
        return false;

    }

    @Override
    public void updateCharts() {
        for (final IPage iPage : pages) {
            for (final IChart iChart : iPage.getCharts()) {
                iChart.updateChart();
            }
        }
    }

    @Override
    public ChartPanel getChartPanel(final IChart chart) {
        // The panel is built once per chart and reused until removeChart or clearPages evicts it.
        ChartPanel chartPanel = chartMap.get(chart);
        if (chartPanel == null) {
            chartPanel = new MyChartPanel(chart, false, false, false, false, true);
            chartPanel.setBackground(Color.WHITE);
            chartMap.put(chart, chartPanel);
        }
        return chartPanel;
    }

    @Override
    protected Expandable copy(Expandable expandable, Expandable parentNew, final int index) {
        // Marks the project as changed before any branch, including the illegal ones.
        projectChanged = true;
        if (expandable instanceof IPage) {
            IPage oldPage = (IPage) expandable;
            // A copied page goes to the top level at the given index, and its charts are copied
            // into it in order.
            IPage page = createPage(oldPage.getName(), index, oldPage.getDataLocation());
            final List<IChart> charts = oldPage.getCharts();
            for (int i = 0; i < charts.size(); i++) {
                copy(charts.get(i), page, i);
            }
            return page;
        } else if (expandable instanceof IChart) {
            final IChart chart = (IChart) expandable;
            if (parentNew instanceof IPage) {
                final IPage page = (IPage) parentNew;
                // A chart clone is made with the copy constructor, and its series are then copied
                // one by one into it.
                final Chart clone = new Chart(chart);
                clone.addListener(this);

                final List<ISeries> series = chart.getSeries();
                for (int i = 0; i < series.size(); i++) {
                    copy(series.get(i), clone, i);
                }
                page.addChart(clone);
                insertIntoParent(page, clone, index);
                return clone;
            } else {
                logger.error("illegal copy from {} to {}", expandable, parentNew);
            }
        } else if (expandable instanceof ISeries) {
            final ISeries series = (ISeries) expandable;
            if (parentNew instanceof IChart) {
                IChart chart = (IChart) parentNew;
                // Positions and options are copied into new collections so the copy does not share
                // them. A fresh calculation is started with create set to true.
                final ISeries s = createSeries(chart, series.getData(), new HashSet<>(series.getPositions()), new HashMap<>(series.getOptions()), true, false);
                s.setStroke(series.getStrokeID(), series.getStrokeWidth());
                final List<MyValueMarker> sMarkers = s.getMarkers();
                for (final MyValueMarker marker : series.getMarkers()) {
                    try {
                        // Each marker is cloned, and one that cannot be cloned is logged and
                        // skipped.
                        sMarkers.add((MyValueMarker) marker.clone());
                    } catch (CloneNotSupportedException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
                chart.addSeries(s);
                insertIntoParent(parentNew, s, index);
                return s;
            } else {
                logger.error("illegal copy from {} to {}", expandable, parentNew);
            }
        }
        // Illegal combinations return the original element unchanged after logging.
        return expandable;
    }

    @Override
    protected Expandable move(Expandable expandable, Expandable parentOld, Expandable parentNew, final int index) {
        projectChanged = true;
        if (expandable instanceof IPage) {
            // pages are left where they are
        } else if (expandable instanceof IChart) {
            final IChart chart = (IChart) expandable;
            if (parentNew instanceof IPage && parentOld instanceof IPage) {
                ((IPage) parentOld).removeChart(chart);
                removeFromParent(chart);
                final IPage parent = (IPage) parentNew;
                parent.addChart(index, chart);
                insertIntoParent(parentNew, chart, index);
            } else {
                logger.error("illegal copy from {} to {}", expandable, parentNew);
            }
        } else if (expandable instanceof ISeries) {
            final ISeries series = (ISeries) expandable;
            if (parentNew instanceof IChart && parentOld instanceof IChart) {
                // removeSeries cancels the series' calculation and detaches it, and then the same
                // series object is inserted into the new chart at the index.
                removeSeries(series, (IChart) parentOld);
                IChart chartNew = (IChart) parentNew;
                chartNew.addSeries(index, series);
                insertIntoParent(parentNew, series, index);
            } else {
                logger.error("illegal copy from {} to {}", expandable, parentNew);
            }
        }
        return expandable;
    }
}
