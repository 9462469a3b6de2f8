/*
 * Wraps a JFreeChart XY plot and keeps it in step with an ordered list of series. The series at
 * list position i owns plot slot i, which holds its dataset, renderer and range markers, and
 * seriesToAxis records which range axis that slot maps to. Adding, removing, swapping and
 * reordering series rewrite those slots so that list order and plot order stay equal;
 * removeObsoleteAxis then drops range axes no series uses and packs the rest from index 0. Axis
 * settings travel as option maps: valueAxisToMap reads an axis into a map and mapToValueAxis
 * writes one back, while domainRange and rangeRange hold the data-fitted ranges that autoscale
 * restores. Reorder listeners hear of swaps and full reorders.
 */
package de.syvalio.graph.plugins.chart.core.chart.et;

import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;
import de.syvalio.graph.plugins.chart.core.calculation.et.LimitingFunction;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.chart.ReorderListener;
import de.syvalio.graph.plugins.chart.core.chart.uc.ChartType;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.renderer.MyXYLineAndShapeRenderer;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.renderer.OwnXYLineAndShapeRenderer;
import de.syvalio.graph.plugins.chart.gui.jfreechart.WufiGraphChartFactory;
import de.syvalio.graph.plugins.chart.gui.jfreechart.axes.CustomAxis;
import de.syvalio.graph.plugins.chart.gui.jfreechart.axes.MyDateAxis;
import de.syvalio.graph.plugins.chart.gui.jfreechart.axes.MyNumberAxis;
import de.syvalio.graph.plugins.chart.gui.jfreechart.plot.MyValueMarker;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.WufiDateFormat;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.jetbrains.annotations.NotNull;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.data.Range;
import org.jfree.data.time.DateRange;
import org.jfree.data.xy.XYDataset;

/**
 * Equality and hashCode rest only on a per-instance counter value, so two charts are equal only
 * when they are the same instance, whatever their names, types or series.
 */
public class Chart extends DefaultExpandable implements IChart {
    /**
     * Shared by all instances; each construction takes the next value for its hash field.
     */
    private final static AtomicInteger HASH_COUNTER = new AtomicInteger(0);
    private final JFreeChart chart;
    /**
     * A series' position in this list is its plot slot index for dataset, renderer and markers.
     * The list is copy-on-write, so loops over it, including the one in the marker listener, see a
     * snapshot while it changes.
     */
    private final List<ISeries> series = new CopyOnWriteArrayList<>();
    /**
     * Range-axis index each series' dataset is mapped to. removeObsoleteAxis treats an axis index
     * that appears in no value here as unused.
     */
    private final Map<ISeries, Integer> seriesToAxis = new HashMap<>(8);
    /**
     * Holds the listener that addSeries attaches to each series' marker list, so removeSeries can
     * detach that same instance.
     */
    private final Map<ISeries, ListChangeListener<MyValueMarker>> markerListeners = new HashMap<>(8);
    /**
     * Keyed by range-axis index: the range an autoranged axis had when mapToValueAxis fixed it. It
     * is restored as the default autorange and compared against in valueAxisToMap to report
     * autoscale.
     */
    private final Map<Integer, Range> rangeRange = new TreeMap<>();
    private final ChartType chartType;
    private String name;
    /**
     * Same role as rangeRange, but for the domain axis; it stays null until mapToValueAxis records
     * a range.
     */
    private Range domainRange;
    private boolean expanded = false;
    private boolean hasChild = true;
    private final int hash = HASH_COUNTER.incrementAndGet();
    private final ConcurrentLinkedQueue<ReorderListener> listeners = new ConcurrentLinkedQueue<>();

    /**
     * Builds an empty chart with the same name, type, data location, title and primary axis labels
     * as the given chart. Its series are not carried over, and only the axes at index 0 are read
     * for labels.
     */
    public Chart(IChart iChart) {
        super(iChart.getDataLocation());
        name = iChart.getName();
        chartType = iChart.getChartType();
        JFreeChart jfc = iChart.getChart();
        XYPlot xyPlot = jfc.getXYPlot();
        String title = jfc.getTitle().getText();
        String xAxis = xyPlot.getDomainAxis().getLabel();
        String yAxis = xyPlot.getRangeAxis().getLabel();
        // Passing a null dataset leaves every plot slot empty until addSeries fills it.
        chart = createChart(chartType, title, xAxis, yAxis, null);
    }


    public Chart(String name, ChartType chartType, String title, String xAxis, String yAxis, XYDataset dataset, IDataLocation dataLocation) {
        super(dataLocation);
        this.name = name;
        this.chartType = chartType;
        chart = createChart(chartType, title, xAxis, yAxis, dataset);
    }

    /**
     * TIME_CHART gets a time series chart, and every other chart type gets an XY line chart, both
     * built by the factory with the same title, labels and dataset.
     */
    private JFreeChart createChart(ChartType chartType, String title, String xAxis, String yAxis, XYDataset dataset) {
        JFreeChart chart;
        switch (chartType) {
            case TIME_CHART -> {
                chart = WufiGraphChartFactory.createTimeSeriesChart(title, xAxis, yAxis, dataset, true, true, false);
            }
            default -> {
                chart = WufiGraphChartFactory.createXYLineChartChart(title, xAxis, yAxis, dataset, true);
            }
        }
        return chart;
    }

    @Override
    public ChartType getChartType() {
        return chartType;
    }

    @Override
    public JFreeChart getChart() {
        return chart;
    }

    @Override
    public List<ISeries> getSeries() {
        return series;
    }

    @Override
    public void createSeries() {
        for (ISeries ser : series) {
            ser.createSeries();
        }
    }


    @Override
    public void setLimFunction(boolean withLim, ISeries series) {
        int index = this.series.indexOf(series);
        XYPlot plot = chart.getXYPlot();
        if (index > -1 && index < plot.getRendererCount()) {
            series.setLimFunction(withLim);
            XYItemRenderer renderer = plot.getRenderer(index);
            if (renderer instanceof XYLineAndShapeRenderer) {
                XYLineAndShapeRenderer renderer1 = (XYLineAndShapeRenderer) renderer;
                // Line visibility can only be set on an XYLineAndShapeRenderer; legend visibility
                // below is set on any renderer.
                renderer1.setSeriesLinesVisible(1, withLim);
                renderer1.setSeriesLinesVisible(2, withLim);
            }
            renderer.setSeriesVisibleInLegend(1, withLim);
            renderer.setSeriesVisibleInLegend(2, withLim);
        }
    }


    @Override
    public void clear() {
        for (ISeries iSeries : series) {
            iSeries.clear();
        }
        series.clear();
        seriesToAxis.clear();
        rangeRange.clear();
    }

    @Override
    public void addSeries(ISeries series) {
        // Appends, so the new series takes the slot just past the current last one.
        addSeries(this.series.size(), series);
    }

    @Override
    public void addSeries(int index, ISeries series) {
        Map<String, Object> options = series.getOptions();
        String yaxis = (String) options.get("yaxis");


        // Defaults used when "color.mid" or "color.end" is missing or is not a Color; they only
        // reach the OwnXYLineAndShapeRenderer.
        Color middleColor = Color.GREEN;
        Color lastColor = Color.BLACK;

        if (options.containsKey("color.mid")) {
            Object o = options.get("color.mid");
            if (o instanceof Color) {
                middleColor = (Color) o;
            }
        }
        if (options.containsKey("color.end")) {
            Object o = options.get("color.end");
            if (o instanceof Color) {
                lastColor = (Color) o;
            }
        }

        // Time-based modules style this renderer. XYWeightedAverage replaces it with an
        // OwnXYLineAndShapeRenderer. Any other module keeps it with default settings, apart from
        // the paint and stroke set further down.
        XYLineAndShapeRenderer renderer = new MyXYLineAndShapeRenderer();
        LimitingFunction function = (LimitingFunction) options.get("limitingFunction");
        final ChartModules module = (ChartModules) series.getOptions().get("module");

        // One builder serves every call of the tooltip generator; each call resets it with
        // setLength(0) before appending, so no earlier text remains.
        StringBuilder sb = new StringBuilder(64);

        // Arrow cases do not fall through. A module matching neither case skips all styling in
        // this switch.
        switch (module) {
            case FluxOverTimeAverage, FluxOverTime, WeightedMovingAverageOverTime, WeightedFixedAverageOverTime, WeightedAverageOverTime -> {
                XYToolTipGenerator tt1 = (dataset, series1, item) -> {
                    sb.setLength(0);
                    Number x = dataset.getX(series1, item);
                    // The domain axis is fetched when the tooltip is built, so a later change to
                    // its date format is reflected. The cast and getDateFormatOverride expect a
                    // DateAxis with a format set; y is rounded to two places, e.g. 3.14159 shows
                    // as "y = 3.14".
                    DateAxis axis = (DateAxis) chart.getXYPlot().getDomainAxis();
                    Date date = new Date(x.longValue());
                    Number y = dataset.getY(series1, item);
                    sb.append(String.format("x = %s, ", axis.getDateFormatOverride().format(date)));
                    sb.append(String.format("y = %.2f", y.doubleValue()));
                    return sb.toString();
                };

                renderer.setDrawSeriesLineAsPath(true);
                renderer.setDefaultToolTipGenerator(tt1);
                // The renderer creates no entities by default, and tooltips need them.
                renderer.setDefaultCreateEntities(true);


                // For WTA, series 1 is drawn as a red line without shapes. Unlike the
                // XYWeightedAverage case, its line visibility is not tied to the "withlim" option
                // here.
                if (function == LimitingFunction.WTA) {
                    renderer.setSeriesStroke(1, Strokes.getStroke(0, 3f));
                    renderer.setSeriesPaint(1, Color.RED);
                    renderer.setSeriesShapesVisible(1, false);
                }
            }
            case XYWeightedAverage -> {
                // Translated once, when the renderer is built, rather than on every tooltip.
                String timeStep = Translator.translate("timeStep");
                XYToolTipGenerator tt2 = (dataset, series12, item) -> {
                    sb.setLength(0);
                    Number x = dataset.getX(series12, item);
                    Number y = dataset.getY(series12, item);
                    sb.append("<html>");
                    // The item index is shown as the time step. For example, item 4 at (1.5, 2.25)
                    // gives "<html>" + label + ": 4<br/>x = 1.50, y = 2.25</html>".
                    sb.append(timeStep).append(": ").append(item);
                    sb.append("<br/>");
                    sb.append(String.format("x = %.2f, ", x.doubleValue()));
                    sb.append(String.format("y = %.2f", y.doubleValue()));
                    sb.append("</html>");
                    return sb.toString();
                };

                XYLineAndShapeRenderer ownRenderer = new OwnXYLineAndShapeRenderer(middleColor, lastColor);
                ownRenderer.setDrawSeriesLineAsPath(true);
                // Series 0 is drawn as 5-pixel circles with no connecting line.
                ownRenderer.setSeriesShape(0, new Ellipse2D.Double(0.0, 0.0, 5.0, 5.0));
                ownRenderer.setSeriesLinesVisible(0, false);
                ownRenderer.setSeriesShapesVisible(0, true);
                ownRenderer.setDefaultToolTipGenerator(tt2);

                // The limit lines are styled only when "withlim" is present. Without it, series 1
                // and 2 keep the renderer's defaults.
                final Boolean withLim = (Boolean) options.get("withlim");
                if (withLim != null) {
                    // LIMIT uses two lines: series 1 dark gray with stroke id 1 and series 2 light
                    // gray with stroke id 0, both 3 wide and without shapes.
                    if (function == LimitingFunction.LIMIT) {
                        ownRenderer.setSeriesStroke(1, Strokes.getStroke(1, 3f));
                        ownRenderer.setSeriesPaint(1, Color.DARK_GRAY);
                        ownRenderer.setSeriesLinesVisible(1, withLim);
                        ownRenderer.setSeriesVisibleInLegend(1, withLim);
                        ownRenderer.setSeriesShapesVisible(1, false);

                        ownRenderer.setSeriesStroke(2, Strokes.getStroke(0, 3f));
                        ownRenderer.setSeriesPaint(2, new Color(189, 189, 189));
                        ownRenderer.setSeriesLinesVisible(2, withLim);
                        ownRenderer.setSeriesVisibleInLegend(2, withLim);
                        ownRenderer.setSeriesShapesVisible(2, false);
                    } else if (function == LimitingFunction.WTA) {
                        ownRenderer.setSeriesStroke(1, Strokes.getStroke(0, 3f));
                        ownRenderer.setSeriesPaint(1, Color.RED);
                        ownRenderer.setSeriesLinesVisible(1, withLim);
                        ownRenderer.setSeriesVisibleInLegend(1, withLim);
                        ownRenderer.setSeriesShapesVisible(1, false);
                    }
                }
                renderer = ownRenderer;
            }
        }

        Color c;
        // A String "color.start" is parsed as a decimal packed RGB value; for example, "16711680"
        // is 0xFF0000 and gives red. Any other value is cast to Color. Without "color.start", the
        // "color" option is used.
        if (options.containsKey("color.start")) {
            Object o = options.get("color.start");
            if (o instanceof String) {
                c = new Color(Integer.parseInt((String) options.get("color.start")));
            } else {
                c = (Color) o;
            }
        } else {
            c = (Color) options.get("color");
        }
        renderer.setSeriesPaint(0, c);

        if (chart.getPlot() instanceof XYPlot) {
            XYPlot plot = (XYPlot) chart.getPlot();

            // Reuses the first range axis whose label equals the "yaxis" option; Objects.equals
            // lets a null label match a null option. If none matches, a new number axis goes into
            // the first empty axis slot.
            int vaindex = 0;
            boolean found = false;
            for (int i = 0; i < plot.getRangeAxisCount(); i++) {
                ValueAxis va = plot.getRangeAxis(i);
                if (va != null && Objects.equals(va.getLabel(), yaxis)) {
                    vaindex = i;
                    found = true;
                    break;
                }
            }
            if (!found) {
                NumberAxis axis = WufiGraphChartFactory.createNumberAxis(yaxis);
                // getRangeAxisCount returns the index of the first empty axis slot, so the new
                // axis lands right after the used ones.
                vaindex = getRangeAxisCount();
                plot.setRangeAxis(vaindex, axis);
            }

            // The dataset and renderer go into plot slot `index` before the series joins the list,
            // so indexOf in setStroke finds it. removeObsoleteAxis must run after seriesToAxis is
            // updated, or it would drop the new axis.
            // Series at and after `index` move up one plot slot first.
            for (int i = this.series.size(); i > index; i--) {
                // Walks from the end downward so each slot is copied up before it is overwritten.
                // For example, with three series and index 1, slot 2 moves to 3, then slot 1 moves
                // to 2, leaving slot 1 free. The renderer comes from the plot slot, while the
                // dataset and axis come from the series itself.
                ISeries s = this.series.get(i - 1);
                plot.setDataset(i, s.getDataset());
                plot.mapDatasetToRangeAxis(i, seriesToAxis.get(s));
                plot.setRenderer(i, plot.getRenderer(i - 1));
                for (MyValueMarker marker : s.getMarkers()) {
                    // Range markers are attached per renderer index, so they have to move with the
                    // series to its new slot.
                    plot.removeRangeMarker(i - 1, marker, Layer.FOREGROUND);
                    plot.addRangeMarker(i, marker, Layer.FOREGROUND);
                }
            }
            plot.setDataset(index, series.getDataset());
            plot.mapDatasetToRangeAxis(index, vaindex);
            plot.setRenderer(index, renderer);
            seriesToAxis.put(series, vaindex);
            this.series.add(index, series);
            removeObsoleteAxis();
            setStroke(series.getStrokeID(), series.getStrokeWidth(), series);

            ObservableList<MyValueMarker> markers = series.getMarkers();

            for (MyValueMarker marker : markers) {
                // Attaches the markers the series already has to its new slot; later changes reach
                // the plot through the listener below.
                plot.addRangeMarker(index, marker, Layer.FOREGROUND);
            }

            List<ISeries> seriesList = this.series;
            ListChangeListener<MyValueMarker> markerListener = new ListChangeListener<MyValueMarker>() {
                @Override
                public void onChanged(Change<? extends MyValueMarker> c) {
                    // Looks up the series' position on every change, so markers follow the series
                    // after a swap, insert or reorder moves it. A series that is no longer in the
                    // list gives -1, and then the plot is not touched.
                    int id = seriesList.indexOf(series);
                    if (id != -1) {
                        // Each call can carry several change batches. Within a batch, removals are
                        // applied before additions, so a marker that is replaced by itself stays
                        // on the plot.
                        while (c.next()) {
                            for (MyValueMarker marker : c.getRemoved()) {
                                plot.removeRangeMarker(id, marker, Layer.FOREGROUND);
                            }
                            for (MyValueMarker marker : c.getAddedSubList()) {
                                plot.addRangeMarker(id, marker, Layer.FOREGROUND);
                            }
                        }
                    } else {
                        System.out.println("id for series " + series + " is null");
                    }
                }
            };
            markers.addListener(markerListener);
            markerListeners.put(series, markerListener);
        }
    }

    @Override
    public void removeSeries(ISeries series) {
        if (chart.getPlot() instanceof XYPlot) {
            XYPlot plot = (XYPlot) chart.getPlot();

            int index = this.series.indexOf(series);
            plot.clearRangeMarkers();
            this.series.remove(index);
            final int size = this.series.size();
            for (int i = 0; i < size; i++) {
                ISeries s = this.series.get(i);
                // Read before slot i is rewritten. At that point, s's dataset still sits in its
                // old slot (i or i+1), so the renderer found for it is the one that belonged to s.
                XYItemRenderer renderer = plot.getRendererForDataset(s.getDataset());
                plot.setDataset(i, s.getDataset());
                plot.mapDatasetToRangeAxis(i, seriesToAxis.get(s));
                plot.setRenderer(i, renderer);
                for (MyValueMarker marker : s.getMarkers()) {
                    plot.addRangeMarker(i, marker, Layer.FOREGROUND);
                }
            }
            // For example, after removing one of three series, slots 0 and 1 hold the remaining
            // two and slot 2, formerly the last, is cleared.
            plot.setDataset(size, null);
            plot.setRenderer(size, null);
            // The mapping must be gone before removeObsoleteAxis runs, so that an axis used only
            // by this series is dropped.
            seriesToAxis.remove(series);
            ListChangeListener<MyValueMarker> markerListener = markerListeners.remove(series);
            if (markerListener != null) {
                series.getMarkers().removeListener(markerListener);
            }
            removeObsoleteAxis();

        }
        Future<Void> calculation = series.getCalculation();
        if (calculation != null) {
            calculation.cancel(true);
        }


    }

    @Override
    public void swap(Integer firstIndex, Integer secondIndex) {
        if (Objects.equals(firstIndex, secondIndex)) {
            return;
        }
        if (firstIndex < 0 || firstIndex >= series.size()) {
            return;
        }
        if (secondIndex < 0 || secondIndex >= series.size()) {
            return;
        }

        ISeries firstSeries = series.get(firstIndex);
        ISeries secondSeries = series.get(secondIndex);
        series.set(secondIndex, firstSeries);
        series.set(firstIndex, secondSeries);

        XYPlot plot = chart.getXYPlot();

        // Both datasets and renderers are read before any slot is written, because writing one
        // slot first would change what is read from the other.
        XYDataset firstDataset = plot.getDataset(firstIndex);
        XYItemRenderer firstRenderer = plot.getRendererForDataset(firstDataset);
        XYDataset secondDataset = plot.getDataset(secondIndex);
        XYItemRenderer secondRenderer = plot.getRendererForDataset(secondDataset);

        // seriesToAxis is keyed by series rather than slot, so it needs no update; only the plot's
        // slot-to-axis mapping changes.
        int firstAxis = seriesToAxis.get(firstSeries);
        int secondAxis = seriesToAxis.get(secondSeries);

        plot.setDataset(secondIndex, firstDataset);
        plot.mapDatasetToRangeAxis(secondIndex, firstAxis);
        plot.setRenderer(secondIndex, firstRenderer);

        plot.setDataset(firstIndex, secondDataset);
        plot.mapDatasetToRangeAxis(firstIndex, secondAxis);
        plot.setRenderer(firstIndex, secondRenderer);

        for (Marker marker : firstSeries.getMarkers()) {
            plot.removeRangeMarker(firstIndex, marker, Layer.FOREGROUND);
            plot.addRangeMarker(secondIndex, marker, Layer.FOREGROUND);
        }
        for (Marker marker : secondSeries.getMarkers()) {
            plot.removeRangeMarker(secondIndex, marker, Layer.FOREGROUND);
            plot.addRangeMarker(firstIndex, marker, Layer.FOREGROUND);
        }

        notifySwapListeners(firstSeries, secondSeries);
    }

    @Override
    public void setSeriesOrder(List<ISeries> changedOrder) {
        if (series.size() != changedOrder.size()) {
            return;
        }
        if (Objects.equals(series, changedOrder)) {
            return;
        }

        XYPlot plot = chart.getXYPlot();

        // Every current slot, axis, dataset and renderer is captured before the plot changes. For
        // example, with list [A,B,C] and new order [C,A,B], the indices are [2,0,1], so slot 0
        // receives what slot 2 held.
        List<Integer> indices = changedOrder.stream().map(series::indexOf).collect(Collectors.toList());
        List<Integer> axes = changedOrder.stream().map(seriesToAxis::get).collect(Collectors.toList());
        List<XYDataset> datasets = indices.stream().map(plot::getDataset).collect(Collectors.toList());
        List<XYItemRenderer> renderers = datasets.stream().map(plot::getRendererForDataset).collect(Collectors.toList());

        // All markers are cleared and then re-added per new slot, instead of being moved one by
        // one.
        plot.clearRangeMarkers();
        for (int i = 0; i < changedOrder.size(); i++) {
            plot.setDataset(i, datasets.get(i));
            plot.mapDatasetToRangeAxis(i, axes.get(i));
            plot.setRenderer(i, renderers.get(i));
            for (MyValueMarker marker : changedOrder.get(i).getMarkers()) {
                plot.addRangeMarker(i, marker, Layer.FOREGROUND);
            }
        }
        series.clear();
        series.addAll(changedOrder);

        notifySwapListeners();
    }


    @NotNull
    @Override
    public Iterator<Expandable> iterator() {
        return new ArrayList<Expandable>(series).iterator();
    }

    /**
     * Drops range axes that no series maps to and shifts higher axes down, so the used axes sit at
     * indices 0 upward. Axis 0 is handled apart: when it is unused, the first series' axis is
     * copied into slot 0, every series on that axis is remapped to 0, and that axis's old slot
     * becomes the one removed. With no mapped series at all, the method returns and leaves the
     * axes as they are.
     */
    private void removeObsoleteAxis() {
        if (chart.getPlot() instanceof XYPlot) {
            XYPlot plot = (XYPlot) chart.getPlot();

            for (int i = 0; i < plot.getRangeAxisCount(); i++) {
                Integer x = i;
                if (!seriesToAxis.values().contains(x)) {
                    int toRemove;
                    // Example: series A uses axis 1 and axis 0 is unused. Axis 1 is copied to slot
                    // 0, A is remapped to 0, and slot 1 is then removed and any higher axes shift
                    // down.
                    if (x == 0) {
                        toRemove = 0;
                        if (seriesToAxis.keySet().isEmpty()) {
                            return;
                        }
                        // This relies on the series list being non-empty whenever seriesToAxis is;
                        // addSeries fills both before calling here.
                        Integer newDefault = seriesToAxis.get(this.series.get(0));
                        ValueAxis va = plot.getRangeAxis(newDefault);
                        plot.setRangeAxis(toRemove, va);
                        for (Map.Entry<ISeries, Integer> iSeriesIntegerEntry : seriesToAxis.entrySet()) {
                            Integer axis = iSeriesIntegerEntry.getValue();
                            if (Objects.equals(axis, newDefault)) {
                                // plot.indexOf gives the dataset's slot, which
                                // mapDatasetToRangeAxis needs.
                                int data = plot.indexOf(iSeriesIntegerEntry.getKey().getDataset());
                                plot.mapDatasetToRangeAxis(data, toRemove);
                                seriesToAxis.put(iSeriesIntegerEntry.getKey(), toRemove);
                            }
                        }
                        toRemove = newDefault;
                    } else {
                        toRemove = x;
                    }
                    plot.setRangeAxis(toRemove, null);
                    // Each axis above toRemove moves down one slot, and series mapped to j+1 are
                    // remapped to j. For example, with axes [a0,a1,a2] and axis 1 removed, a2
                    // moves to slot 1 and its series change from 2 to 1. Here k is both the list
                    // position and the plot slot.
                    for (int j = toRemove; j < plot.getRangeAxisCount() - 1; j++) {
                        ValueAxis va = plot.getRangeAxis(j + 1);
                        plot.setRangeAxis(j, va);
                        plot.setRangeAxis(j + 1, null);
                        for (int k = 0; k < this.series.size(); k++) {
                            ISeries s = this.series.get(k);
                            int sta = seriesToAxis.get(s);
                            if (sta == j + 1) {
                                plot.mapDatasetToRangeAxis(k, j);
                                seriesToAxis.put(s, j);
                            }
                        }
                    }

                }
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        chart.setTitle(WufiGraphChartFactory.createTextTitle(name));
        for (ISeries ser : series) {
            ser.getOptions().put("title", name);
        }
        updateName(name);
    }


    @Override
    public void setStroke(int id, float width, ISeries series) {
        int index = this.series.indexOf(series);
        if (index > -1) {
            series.setStroke(id, width);
            chart.getXYPlot().getRenderer(index).setSeriesStroke(0, Strokes.getStroke(id, width));
        }
    }

    @Override
    public void setColor(Color color, ISeries series) {
        int index = this.series.indexOf(series);
        if (index > -1) {
            series.setColor(color);
            XYItemRenderer renderer = chart.getXYPlot().getRenderer(index);
            renderer.setSeriesPaint(0, color);
        }
    }

    @Override
    public Map<String, Object> getDomainAxis() {
        return valueAxisToMap(chart.getXYPlot().getDomainAxis(), 0);
    }

    @Override
    public void setDomainAxis(Map<String, Object> options) {
        mapToValueAxis(chart.getXYPlot().getDomainAxis(), options);
        if (options.containsKey("label")) {
            String s = (String) options.get("label");
            for (ISeries ser : series) {
                ser.setOption("xaxis", s);
            }
        }
    }

    @Override
    public void updateChart() {
        setName(getName());

        if (chart.getXYPlot().getDomainAxis() instanceof MyDateAxis) {
            MyDateAxis domainAxisOld = (MyDateAxis) chart.getXYPlot().getDomainAxis();
            // The new axis only supplies fonts; it never goes into the plot.
            MyDateAxis domainAxis = (MyDateAxis) WufiGraphChartFactory.createDateAxis(domainAxisOld.getLabel());
            domainAxisOld.setLabelFont(domainAxis.getLabelFont());
            domainAxisOld.setTickLabelFont(domainAxis.getTickLabelFont());

            int tickCount = WufiGraphChartFactory.getTickCount();

            domainAxisOld.setTickCount(tickCount);

            domainAxisOld.setDateFormatOverride(WufiDateFormat.getSimpleDateFormat(WufiGraphChartFactory.getDefaultDateFormat()));
            domainAxisOld.updateRange();
        } else if (chart.getXYPlot().getDomainAxis() instanceof MyNumberAxis) {
            MyNumberAxis domainAxisOld = (MyNumberAxis) chart.getXYPlot().getDomainAxis();
            MyNumberAxis domainAxis = (MyNumberAxis) WufiGraphChartFactory.createNumberAxis(domainAxisOld.getLabel());
            domainAxisOld.setLabelFont(domainAxis.getLabelFont());
            domainAxisOld.setTickLabelFont(domainAxis.getTickLabelFont());
            domainAxisOld.setTickCount(WufiGraphChartFactory.getTickCount());
            domainAxisOld.updateRange();

        }

        // Only axes up to the first empty slot are refreshed.
        int rangeAxisCount = getRangeAxisCount();

        for (int i = 0; i < rangeAxisCount; i++) {
            // Assumes every range axis up to the first empty slot is a MyNumberAxis.
            MyNumberAxis rangeAxisOld = (MyNumberAxis) chart.getXYPlot().getRangeAxis(i);
            MyNumberAxis rangeAxis = (MyNumberAxis) WufiGraphChartFactory.createNumberAxis(rangeAxisOld.getLabel());
            rangeAxisOld.setLabelFont(rangeAxis.getLabelFont());
            rangeAxisOld.setTickLabelFont(rangeAxis.getTickLabelFont());
            rangeAxisOld.setTickCount(WufiGraphChartFactory.getTickCount());
            rangeAxisOld.updateRange();

        }
        WufiGraphChartFactory.setLegend(chart);
    }

    @Override
    public int getRangeAxisCount() {
        XYPlot plot = chart.getXYPlot();
        for (int i = 0; i < plot.getRangeAxisCount(); i++) {
            ValueAxis va = plot.getRangeAxis(i);
            if (va == null) {
                return i;
            }
        }
        return plot.getRangeAxisCount();
    }

    @Override
    public Map<String, Object> getRangeAxis(int id) {
        return valueAxisToMap(chart.getXYPlot().getRangeAxis(id), id);
    }


    @Override
    public void setRangeAxis(int id, Map<String, Object> options) {
        XYPlot plot = chart.getXYPlot();
        mapToValueAxis(plot.getRangeAxis(id), options, id);
        if (options.containsKey("label")) {
            String s = (String) options.get("label");
            for (ISeries ser : series) {
                if (seriesToAxis.get(ser) == id) {
                    ser.setOption("yaxis", s);
                }
            }
        }
    }

    /**
     * Turns an axis into an option map that mapToValueAxis can read back. A DateAxis gives dates,
     * tick unit type and multiple, and date pattern, while a MyNumberAxis gives doubles and tick
     * size; any other axis type gives an empty map. datastart and dataend come from the plot's
     * data range on that axis, or from the axis bounds when the plot reports none.
     */
    private Map<String, Object> valueAxisToMap(ValueAxis a, int id) {
        Map<String, Object> options = new HashMap<>();
        if (a instanceof DateAxis) {
            DateAxis axis = (DateAxis) a;
            options.put("axis", "DateAxis");
            options.put("startdate", axis.getMinimumDate());
            options.put("enddate", axis.getMaximumDate());

            Range dataRange = ((XYPlot) axis.getPlot()).getDataRange(axis);
            if (dataRange != null) {
                DateRange r = new DateRange(dataRange);
                options.put("datastart", r.getLowerDate());
                options.put("dataend", r.getUpperDate());
            } else {
                options.put("datastart", new Date((long) axis.getLowerBound()));
                options.put("dataend", new Date((long) axis.getUpperBound()));
            }


            // Stored as a DateTickUnitType, which mapToValueAxis takes directly. The int form 0 to
            // 6 is accepted there too.
            options.put("tickunit", axis.getTickUnit().getUnitType());
            options.put("tickcount", axis.getTickUnit().getMultiple());
            options.put("autoscale", axis.isAutoRange());
            options.put("label", axis.getLabel());
            // The cast expects the date format override to be a SimpleDateFormat.
            SimpleDateFormat sdf = (SimpleDateFormat) axis.getDateFormatOverride();
            options.put("dateformat", sdf.toPattern());
        } else if (a instanceof MyNumberAxis) {
            MyNumberAxis axis = (MyNumberAxis) a;
            options.put("axis", "NumberAxis");
            options.put("start", axis.getLowerBound());
            options.put("end", axis.getUpperBound());
            Range r = ((XYPlot) axis.getPlot()).getDataRange(axis);

            if (r == null) {
                options.put("datastart", axis.getLowerBound());
                options.put("dataend", axis.getUpperBound());
            } else {
                options.put("datastart", r.getLowerBound());
                options.put("dataend", r.getUpperBound());
            }
            options.put("ticksize", axis.getTickUnit().getSize());

            // A fixed number axis is still reported as autoscaled when its range equals the range
            // remembered for it and its tick is the default. For example, a range axis fixed at
            // [0, 10], with rangeRange holding [0, 10] for its id and a default tick, reports
            // true. With nothing remembered, it stays false.
            boolean auto = axis.isAutoRange();
            if (!auto) {
                if (Objects.equals(axis, chart.getXYPlot().getDomainAxis())) {
                    auto = Objects.equals(axis.getRange(), domainRange);
                } else if (rangeRange.containsKey(id)) {
                    auto = Objects.equals(axis.getRange(), rangeRange.get(id));
                }
                auto &= axis.isDefaultTick();
            }
            options.put("autoscale", auto);
            options.put("label", axis.getLabel());
        }
        return options;
    }

    private void mapToValueAxis(ValueAxis a, Map<String, Object> options) {
        mapToValueAxis(a, options, 0);
    }

    /**
     * Only the keys present change the axis. When start/end (or startdate/enddate) form a rising
     * interval and the axis is still autoranged, datastart/dataend is applied first and recorded
     * in domainRange or rangeRange[id]. The axis is then fixed to the requested bounds, which in
     * JFreeChart also turns its autorange off.
     */
    private void mapToValueAxis(ValueAxis a, Map<String, Object> options, int id) {
        if (a instanceof DateAxis) {
            DateAxis axis = (DateAxis) a;
            if (options.containsKey("label")) {
                axis.setLabel((String) options.get("label"));
            }

            if (options.containsKey("startdate")) {
                Date d1 = (Date) options.get("startdate");
                // enddate must be present whenever startdate is. Equal or reversed dates leave the
                // range untouched.
                Date d2 = (Date) options.get("enddate");
                if (d1.getTime() < d2.getTime()) {
                    if (axis.isAutoRange()) {
                        if (options.containsKey("datastart") && options.containsKey("dataend")) {
                            axis.setRange(new DateRange((Date) options.get("datastart"), (Date) options.get("dataend")));
                        }
                        if (Objects.equals(axis, chart.getXYPlot().getDomainAxis())) {
                            domainRange = axis.getRange();
                        } else {
                            rangeRange.put(id, axis.getRange());
                        }
                    }
                    axis.setRange(d1, d2);
                }
            }
            if (options.containsKey("tickunit")) {
                // tickcount must be present whenever tickunit is. An int unit goes through
                // intToUnitType; for example, unit 2 with count 7 gives a tick every 7 days.
                int count = (int) options.get("tickcount");
                Object o = options.get("tickunit");
                if (o instanceof DateTickUnitType) {
                    DateTickUnitType unit = (DateTickUnitType) options.get("tickunit");
                    axis.setTickUnit(new DateTickUnit(unit, count));
                } else {
                    int unit = (int) options.get("tickunit");
                    axis.setTickUnit(new DateTickUnit(intToUnitType(unit), count));
                }
            } else if (options.containsKey("tickcount")) {
                int count = (int) options.get("tickcount");
                axis.setTickUnit(new DateTickUnit(axis.getTickUnit().getUnitType(), count));
            }
            if (options.containsKey("dateformat")) {
                SimpleDateFormat sdf = WufiDateFormat.getSimpleDateFormat((String) options.get("dateformat"));
                axis.setDateFormatOverride(sdf);
            }
            // Setting autoscale to false stores the current, just-fixed range as the default
            // autorange. Setting it to true restores the remembered fitted range as the default,
            // when one was recorded.
            if (options.containsKey("autoscale")) {
                Boolean auto = (Boolean) options.get("autoscale");
                axis.setAutoRange(auto);
                if (!auto) {
                    axis.setDefaultAutoRange(axis.getRange());
                } else if (Objects.equals(axis, chart.getXYPlot().getDomainAxis())) {
                    if (domainRange != null) {
                        axis.setDefaultAutoRange(domainRange);
                    }
                } else {
                    if (rangeRange.containsKey(id)) {
                        Range range = rangeRange.get(id);
                        if (range != null) {
                            axis.setDefaultAutoRange(range);
                        }

                    }
                }
            }
        } else if (a instanceof NumberAxis) {
            NumberAxis axis = (NumberAxis) a;
            if (options.containsKey("label")) {
                axis.setLabel((String) options.get("label"));
            }

            if (options.containsKey("start")) {
                double d1 = (double) options.get("start");
                double d2 = (double) options.get("end");
                if (d1 < d2) {
                    if (axis.isAutoRange()) {
                        if (options.containsKey("datastart") && options.containsKey("dataend")) {
                            Double dataStart = (Double) options.get("datastart");
                            Double dataEnd = (Double) options.get("dataend");
                            Range range;
                            // An empty or reversed data range falls back to the requested bounds;
                            // for example, datastart = dataend = 5 gives the range [d1, d2].
                            if (dataStart < dataEnd) {
                                range = new Range(dataStart, dataEnd);
                            } else {
                                range = new Range(d1, d2);
                            }
                            axis.setRange(range);
                        }
                        if (Objects.equals(axis, chart.getXYPlot().getDomainAxis())) {
                            domainRange = axis.getRange();
                        } else {
                            rangeRange.put(id, axis.getRange());
                        }
                    }
                    axis.setRange(d1, d2);
                }
            }
            // Both keys may be present; "tickunit" is applied last, so it wins.
            if (options.containsKey("ticksize")) {
                Double d = (Double) options.get("ticksize");
                axis.setTickUnit(MyNumberAxis.createNumberTickUnit(d, null));
            }
            if (options.containsKey("tickunit")) {
                double unit = (double) options.get("tickunit");
                axis.setTickUnit(new NumberTickUnit(unit));
            }

            if (options.containsKey("autoscale")) {
                Boolean auto = (Boolean) options.get("autoscale");
                a.setAutoRange(auto);
                if (!auto) {
                    a.setDefaultAutoRange(a.getRange());
                } else if (Objects.equals(a, chart.getXYPlot().getDomainAxis())) {
                    if (domainRange != null) {
                        a.setDefaultAutoRange(domainRange);
                    }
                } else {
                    if (rangeRange.containsKey(id)) {
                        Range range = rangeRange.get(id);
                        // A remembered range whose length is NaN is not used as the default
                        // autorange.
                        if (range != null && !Double.isNaN(range.getLength())) {
                            a.setDefaultAutoRange(range);
                        }

                    }
                }
            }
        }
        // Applied after either branch, so a CustomAxis also gets its own autoscale flag.
        if (a instanceof CustomAxis) {
            if (options.containsKey("autoscale")) {
                ((CustomAxis) a).setAutoScaling((Boolean) options.get("autoscale"));
            }
        }
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Maps 0 to 6 onto YEAR, MONTH, DAY, HOUR, MINUTE, SECOND and MILLISECOND in that order; any
     * other value throws.
     */
    private static DateTickUnitType intToUnitType(int unit) {
        switch (unit) {
            case 0:
                return DateTickUnitType.YEAR;
            case 1:
                return DateTickUnitType.MONTH;
            case 2:
                return DateTickUnitType.DAY;
            case 3:
                return DateTickUnitType.HOUR;
            case 4:
                return DateTickUnitType.MINUTE;
            case 5:
                return DateTickUnitType.SECOND;
            case 6:
                return DateTickUnitType.MILLISECOND;
        }
        throw new IllegalArgumentException("Unrecognised 'unit' value " + unit + ".");
    }

    @Override
    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    @Override
    public boolean hasChild() {
        return hasChild;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Chart)) return false;
        Chart chart = (Chart) o;
        return hash == chart.hash;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public void addListener(ReorderListener changed) {
        this.listeners.add(changed);
    }

    @Override
    public void removeListener(ReorderListener changed) {
        this.listeners.remove(changed);
    }

    /**
     * Sent after setSeriesOrder, with this chart as the argument.
     */
    private void notifySwapListeners() {
        listeners.forEach(changed -> changed.reordered(this));
    }

    /**
     * first and second are the series as they were before the swap: first was at firstIndex and
     * now sits at secondIndex.
     */
    private void notifySwapListeners(Expandable first, Expandable second) {
        this.listeners.forEach(changed -> changed.swapped(first, second));
    }


}
