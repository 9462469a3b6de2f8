/*
 * Central service that builds and tears down the chart tree. It creates roots from data locations,
 * cases under roots, pages under a selected element, and charts and series from data plus a
 * selection set and an option map. It also removes elements, answers compatibility and usage
 * questions, and tracks a project-changed flag.
 */
package de.syvalio.graph.plugins.chart.core.chart;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.jfree.chart.ChartPanel;

public interface IChartManager {

    List<IPage> getPages();

    IRoot createRoot(IDataLocation dataLocation);

    /**
     * The valid flag and caseId are passed alongside the names and the data location for the new
     * case under the given root.
     */
    ICase createCase(IRoot root, String caseName, String dataName, int caseId, boolean valid,
                     IDataLocation dataLocation);

    /**
     * Two overloads: this one takes an expand flag, the other an explicit name and a full flag.
     */
    IPage createPage(Expandable root, boolean expand, IDataLocation dataLocation);

    List<IRoot> getRoots();

    IPage createPage(Expandable selectedElement, String name, boolean full, IDataLocation dataLocation);

    void removeChart(IChart chart, IPage page);

    void removePage(IPage page);

    void removeSeries(ISeries s, IChart c);

    /**
     * The selection set names the data positions and the option map carries the settings; newChart
     * is passed through as given.
     */
    IChart createChart(Expandable cas, String befehl, IWufiData data, Set<Selection> pos, Map<String, Object> options,
                       boolean newChart);

    /**
     * Builds a chart from two existing series rather than from raw data.
     */
    IChart createDiffChart(Expandable cas, String befehl, ISeries sC1, ISeries sC2, boolean newChart);

    ISeries createSeries(Expandable chart, IWufiData data, Set<Selection> pos, Map<String, Object> options,
                         boolean newChart);

    /**
     * Takes an existing series of the chart together with new data, selection and options, and
     * returns the resulting series.
     */
    ISeries recreateSeries(IChart chart, ISeries series, IWufiData data, Set<Selection> selection,
                           Map<String, Object> options);

    /**
     * These overloads also carry a list of extra objects next to the selection set.
     */
    public IChart createChart(Expandable cas, String befehl, IWufiData data, List<Object> objects,
                              Set<Selection> pos, Map<String, Object> options, boolean newChart);

    public ISeries createSeries(Expandable chart, IWufiData data, List<Object> objects, Set<Selection> pos,
                                Map<String, Object> options, boolean newChart);

    boolean isCompatible(ChartModules befehl, ChartModules module);

    /**
     * The argument may be null, as the annotation allows.
     */
    void clear(@Nullable IWufiData data);

    void cancelCalculations();

    boolean containsSeries(ISeries series);

    void updateCharts();

    ChartPanel getChartPanel(IChart chart);

    /**
     * hasProjectChanged reads a change flag that resetProjectChanged clears.
     */
    boolean hasProjectChanged();

    void resetProjectChanged();

    boolean isUsed(IWufiData data);
}
