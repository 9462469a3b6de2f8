/*
 * Models one plotted chart series: its source data, the selected positions, a map of display and
 * calculation options, and a dataset that may be filled by a background calculation. The
 * calculation constructor takes both the callable and the target dataset from the calculation
 * object and can start the work at once; otherwise createSeries submits it later on an executor
 * shared by all series. The dataset constructor wraps a ready dataset and never computes anything.
 * Name and colour live in the options map, and recalculateOrUpdate compares new inputs against the
 * stored ones, applying name and colour changes in place and reporting whether anything else needs
 * a new calculation.
 */
package de.syvalio.graph.plugins.chart.core.chart.et;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.WufiNoFile;
import de.syvalio.graph.plugins.chart.core.calculation.ICalculation;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.chart.uc.SeriesExecutor;
import de.syvalio.graph.plugins.chart.gui.jfreechart.plot.MyValueMarker;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import net.jcip.annotations.GuardedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Series extends DefaultExpandable implements ISeries {
    /**
     * Hands each instance a unique number at construction; equals and hashCode use only that
     * number, so equality is per object, not per content.
     */
    private static final AtomicInteger HASH_COUNTER = new AtomicInteger(0);
    /**
     * One static executor serves every series, so shutdown stops calculations for all of them at
     * once.
     */
    private static final ExecutorService executorService = SeriesExecutor.executorService();
    private static final Logger logger = LoggerFactory.getLogger(Series.class);
    private final Set<Selection> positions;
    private final Map<String, Object> options;
    private final XYDataset dataset;
    @GuardedBy("this")
    private final @Nullable
    Callable<Void> callable;
    @GuardedBy("this")
    private @Nullable
    Future<Void> task;
    private IWufiData data;
    private int strokeid;
    private float strokewidth = 1.0f;
    private ObservableList<MyValueMarker> markers = FXCollections.observableArrayList();
    @GuardedBy("this")
    private volatile boolean create;
    private final int hash = HASH_COUNTER.incrementAndGet();

    public Series(IWufiData data, Set<Selection> positions, Map<String, Object> options, ICalculation calculation, boolean create) {
        super(data.getDataLocation());
        this.data = data;
        // Copies of the caller's set and map are stored, so later changes by the caller do not
        // alter this series; recalculateOrUpdate compares against these copies.
        this.positions = new HashSet<>(positions);
        this.options = new HashMap<>(options);
        this.callable = calculation.getCallable();
        this.dataset = calculation.getSeries();
        // Set to true whatever the argument says; the argument only decides whether to submit now,
        // so a series built with create false can still be calculated by a later createSeries
        // call.
        this.create = true;

        if (create) {
            createSeries();
        }
    }

    public Series(IWufiData data, Set<Selection> positions, Map<String, Object> options, XYDataset dataset) {
        super(data.getDataLocation());
        this.data = data;
        this.positions = new HashSet<>(positions);
        this.options = new HashMap<>(options);
        this.dataset = dataset;
        // With create false and no callable, createSeries never submits anything for this series.
        this.create = false;
        this.callable = null;
    }


    public static void shutdown() {
        logger.debug("shutting down executor service");
        // shutdownNow interrupts running calculations; the wait below allows at most two seconds,
        // and an interrupt during the wait only logs a warning.
        executorService.shutdownNow();

        try {
            executorService.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.warn("could not shutdown executor service in time.");
        }
    }

    @Override
    @GuardedBy("this")
    public final synchronized void createSeries() {
        // The flag is cleared only on the branch that submits, so the callable is submitted at
        // most once, while missing data or a missing callable leaves the flag set and a later call
        // can still submit, for example after setData supplied real data.
        if (create) {
            if(data instanceof WufiNoFile) {
                logger.trace("can not create series '{}' for missing data '{}'", this, data);
            } else  if (callable == null) {
                logger.debug("no callable {}", this);
            } else {
                create = false;
                // The Future is kept so getCalculation, synchronized on the same lock, can hand it
                // to callers waiting for the dataset.
                task = executorService.submit(callable);
            }
        }
    }


    @NotNull
    @Override
    public Iterator<Expandable> iterator() {
        // A series is a leaf of the tree and yields no children.
        return Collections.emptyIterator();
    }

    @Override
    public XYDataset getDataset() {
        return dataset;
    }

    @Override
    public IWufiData getData() {
        return data;
    }

    @Override
    public void setData(IWufiData data) {
        this.data = data;
    }

    @Override
    public Set<Selection> getPositions() {
        return positions;
    }

    @Override
    public Map<String, Object> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int getStrokeID() {
        return strokeid;
    }

    @Override
    public float getStrokeWidth() {
        return strokewidth;
    }

    @Override
    public void setStroke(int id, float width) {
        strokeid = id;
        strokewidth = width;
    }

    @Override
    public Color getColor() {
        Color c;
        // A color.start entry takes precedence over color. With options {color.start: red, color:
        // blue}, getColor returns red, and setColor(green) replaces red while blue stays
        // untouched.
        if (options.containsKey("color.start")) {
            c = (Color) options.get("color.start");
        } else {
            c = (Color) options.get("color");
        }
        return c;
    }

    @Override
    public void setColor(Color c) {
        if (options.containsKey("color.start")) {
            options.put("color.start", c);
        } else {
            options.put("color", c);
        }
    }

    @Override
    public String getName() {
        // Returns null when no name option is set, which toString passes on unchanged.
        return (String) options.get("name");
    }

    @Override
    public void setName(String name) {
        Object o = null;
        // Only the series at index 0 of a TimeSeriesCollection or XYSeriesCollection is renamed;
        // for any other dataset type only the options map and updateName see the new name.
        if (dataset instanceof TimeSeriesCollection) {
            o = ((TimeSeriesCollection) dataset).getSeries(0);
        } else if (dataset instanceof XYSeriesCollection) {
            o = ((XYSeriesCollection) dataset).getSeries(0);
        }
        if (o != null) {
            ((org.jfree.data.general.Series) o).setKey(name);
            ((org.jfree.data.general.Series) o).fireSeriesChanged();
        }
        options.put("name", name);
        // Calls updateName after the options map holds the new name.
        updateName(name);
    }

    @Override
    public boolean isLimFunction() {
        // Parses the string form of the value, so Boolean true or the text "true" in any case
        // gives true, and a missing key becomes "null" and gives false.
        return Boolean.parseBoolean(String.valueOf(options.get("withlim")));
    }

    @Override
    public void setLimFunction(boolean withLim) {
        options.put("withlim", withLim);
    }

    @Override
    public void clear() {
        // Only the data reference and options are dropped; the dataset, positions and markers are
        // kept.
        data = null;
        options.clear();
    }

    @Override
    public void setOption(String key, Object option) {
        options.put(key, option);
    }

    @Override
    public synchronized Future<Void> getCalculation() {
        return task;
    }

    @Override
    public boolean recalculateOrUpdate(IWufiData data, Set<Selection> positions, Map<String, Object> options) {
        // Any change of data, positions or the set of option keys forces a recalculation, and then
        // no in-place updates are applied.
        boolean recalculate = !Objects.equals(this.data, data);
        recalculate |= !Objects.equals(this.positions, positions);
        recalculate |= !Objects.equals(this.options.keySet(), options.keySet());

        if (!recalculate) {
            // With equal key sets, each key is checked: name, color and color.start changes are
            // applied here without recalculation, while a change in any other key forces one. With
            // old {name: A, step: 1}, new {name: B, step: 1} renames to B and returns false; new
            // {name: A, step: 2} returns true.
            for (Map.Entry<String, Object> stringObjectEntry : this.options.entrySet()) {
                if (Objects.equals("name", stringObjectEntry.getKey())) {
                    if (!Objects.equals(this.options.get(stringObjectEntry.getKey()), options.get(stringObjectEntry.getKey()))) {
                        setName((String) options.get(stringObjectEntry.getKey()));
                    }
                } else if (Objects.equals("color", stringObjectEntry.getKey())) {
                    if (!Objects.equals(this.options.get(stringObjectEntry.getKey()), options.get(stringObjectEntry.getKey()))) {
                        // Written directly rather than through setColor, so the value lands on
                        // color even when color.start is also present.
                        this.options.put("color", options.get(stringObjectEntry.getKey()));
                    }
                } else if (Objects.equals("color.start", stringObjectEntry.getKey())) {
                    if (!Objects.equals(this.options.get(stringObjectEntry.getKey()), options.get(stringObjectEntry.getKey()))) {
                        // Goes through setColor, which writes color.start because the equal key
                        // sets guarantee that key exists here.
                        setColor((Color) options.get(stringObjectEntry.getKey()));
                    }
                } else {
                    // The loop continues after recalculate turns true, so name and colour changes
                    // met later in the iteration are still applied.
                    recalculate = recalculate || !Objects.equals(this.options.get(stringObjectEntry.getKey()), options.get(stringObjectEntry.getKey()));
                }
            }
        }
        return recalculate;
    }

    @NotNull
    @Override
    public ObservableList<MyValueMarker> getMarkers() {
        return markers;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public void setExpanded(boolean expanded) {
        // no children so nothing to do
    }

    @Override
    public void setHasChild(boolean hasChild) {
        // no children so nothing to do
    }

    @Override
    public boolean hasChild() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Series)) return false;
        Series series = (Series) o;
        // Compares the per-instance counter values, so two series built from identical arguments
        // are never equal.
        return hash == series.hash;
    }

    @Override
    public int hashCode() {
        return hash;
    }

}
