/*
 * Computes a time series of the flux across a single straight detector line. Each cell's flux is
 * weighted by its grid size, and the sum is divided by the summed sizes. The constructor checks
 * the selection and sets up an empty series. The callable from getCallable widens the selection to
 * the cells to read, steps through the results, and posts each point and progress label to the
 * Swing event thread. resetLength, addLength and getLength hold the divisor, which subclasses may
 * override.
 */
package de.syvalio.graph.plugins.chart.core.calculation.uc;

import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.constants.TwoArrayResults;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.util.WufiUtils;
import de.syvalio.graph.plugins.chart.core.calculation.ICalculation;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.gui.translation.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jfree.data.general.SeriesChangeEvent;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class FluxOverTimeAverage extends AverageCalculation implements ICalculation {
    /**
     * Filled once by the static block below and handed out by getOptions; entries go into the map
     * DefaultSettings.getOptions returns.
     */
    private static final Map<String, Object>      opt      = DefaultSettings.getOptions();
    private final        TimeSeriesCollection    series;
    private final        TimeSeries              ts;
    private final        String                  name;
    private final        IWufiData               data;
    private final        IResults                type;
    private final        List<Selection>         positions;
    @NotNull private final Direction               direction;
    private final        IExceptionHandler       handler;
    private final        int                     updateModifier;
    private final        Date                    startDate;
    private final        Date                    endDate;
    /**
     * Built during field initialisation, before the constructor body runs; this works because the
     * callable reads the other fields only when call runs, and by then they are set.
     */
    private final        Callable<Void>          callable = getRunnable();
    /**
     * Running sum of the cell sizes of the current time step, used as the divisor; separate from
     * the local length inside call.
     */
    private              double                  length;


    static {
        // Result types offered for this chart; the non-HDF path casts the chosen type to
        // TwoArrayResults to reach its vector companion.
        List<IResults> e = new ArrayList<>(8);
        e.add(TwoArrayResults.kvFluD);
        e.add(TwoArrayResults.kvFluK);
        e.add(TwoArrayResults.kvFluT);
        e.add(TwoArrayResults.kvFluH);
        e.add(TwoArrayResults.kvVXY);
        opt.put("restype", e);
        opt.put("startdate", Optional.empty());
        opt.put("enddate", Optional.empty());
        opt.put("xaxis", "options.axis.time");
    }

    public FluxOverTimeAverage (IWufiData data, Set<Selection> positions, Map<String, Object> options,
                                IExceptionHandler handler, Integer updateModifier) {
        super(options);
        this.handler = handler;
        this.name = (String) options.get("name");
        this.data = data;
        this.type = (IResults) options.get("restype");
        // Exactly one selection is accepted; Direction.of then throws unless that selection is a
        // single row or column.
        if (positions.size() != 1) {
            throw new IllegalArgumentException("a flux can only be calculated over one detector area");
        }
        this.positions = new ArrayList<>(positions);
        direction = Direction.of(this.positions.get(0));
        this.updateModifier = updateModifier;
        this.startDate = (Date) options.get("startdate");
        this.endDate = (Date) options.get("enddate");
        // The key starts at 0% and is rewritten with progress during the run, then set to the bare
        // name on success.
        ts = new TimeSeries(String.format("%s %d%%", name, 0));
        series = new TimeSeriesCollection();
        series.addSeries(ts);
    }

    public static Map<String, Object> getOptions () {
        return opt;
    }

    /**
     * Called at the start of each time step so the divisor covers only that step's cells;
     * FluxOverTime returns 1 from getLength, turning the mean into a sum.
     */
    protected void resetLength () {
        length = 0;
    }

    protected void addLength (double val) {
        length += val;
    }

    protected double getLength () {
        return length;
    }

    private Callable<Void> getRunnable () {
        return new Callable<>() {
            @Override
            public Void call () {
                try {
                    // Detaching the collection as listener keeps each ts.add from updating the
                    // chart; it is attached again after the loop or in the catch.
                    SwingUtilities.invokeLater(() -> ts.removeChangeListener(series));
                    int updateCount = 0;
                    int percent = 0;

                    var selection = positions.get(0);
                    IGrid grid = data.getGrid();
                    int maxX, maxY;
                    // Highest usable indices: HDF data is capped at size minus 3 on both axes,
                    // other data at size minus 1 for x and size minus 2 for y.
                    if (data.isHdf()) {
                        maxX = grid.getSizeX() - 3;
                        maxY = grid.getSizeY() - 3;
                    } else {
                        maxX = grid.getSizeX() - 1;
                        maxY = grid.getSizeY() - 2;
                    }
                    int dataOffset = 1;
                    if (data.isHdf()) {
                        dataOffset = 0;
                    } else if (selection.getXstart() == maxX) {
                        // a selection on the last column is extended by the column before it
                        selection = new Selection(maxX - 1, selection.getYstart(), maxX,
                            selection.getYend());
                    }

                    final Selection p2;
                    final boolean horizontal = direction == Direction.HORIZONTAL;
                    // For non-HDF data two rows or columns are read, matching width 2. The line
                    // grid's corner x lies between the columns x-1 and x, its corner y between the
                    // rows y and y+1: a horizontal line reads the columns xstart..xend-1 and the rows
                    // y and y+1, a vertical one the columns x-1 and x and the rows ystart+1..yend.
                    if (horizontal) {
                        // Example for non-HDF data with large bounds: a line on row 4 from x 2 to
                        // 6 gives p2 = (2,4)-(5,5), columns 2 to 5 over rows 4 and 5.
                        p2 = new Selection(selection.getXstart(),
                            Math.min(selection.getYstart(), maxY), Math.min(selection.getXend(), maxX) - dataOffset,
                            Math.min(selection.getYend() + dataOffset, maxY));
                    } else {
                        // Example for non-HDF data: a line at x 3 from y 1 to 5 gives p2 =
                        // (2,2)-(3,5), columns 2 and 3 over rows 2 to 5.
                        p2 = new Selection(Math.min(selection.getXend(), maxX) - dataOffset,
                            selection.getYstart() + dataOffset, Math.min(selection.getXend(), maxX),
                            Math.min(selection.getYend(), maxY));
                    }

                    // Results are fetched for the widened p2 only, between the given dates.
                    ICalculationResult cr = data.getCalculationResults(type, Collections.singleton(p2), startDate, endDate);
                    // Passed to createJFreeSecond to turn each result date into a chart time.
                    final long offset = data.getCalcInfo().getOffset();

                    // Steps per progress update. With 1000 steps and an updateModifier of 20,
                    // round(50.0) gives 50, so the label moves 5% every 50 steps. Fewer steps than
                    // updateModifier can round to 0, which is raised to 1.
                    int updateInterval = Math.round((float) cr.getStepCount() / updateModifier);
                    if (updateInterval <= 0) {
                        updateInterval = 1;
                    }

                    float[] layoutX = data.getGrid().getRelativeGridLayoutX();
                    float[] layoutY = data.getGrid().getRelativeGridLayoutY();
                    // 0 for non-HDF data and 1 for HDF data; it shortens the cell count and shifts
                    // the layout index.
                    int indexOffset = 1 - dataOffset;
                    // Number of cells along the line. For HDF data this is one less than the
                    // p2 length.
                    int length = (horizontal ? p2.getXLength() : p2.getYLength()) - indexOffset;
                    int width = data.isHdf() ? 1 : 2;

                    // Each pass makes one point; the loop ends when the results run out or the
                    // thread is interrupted.
                    while (!Thread.currentThread().isInterrupted() && cr.nextStep()) {
                        double value = 0.0d;
                        resetLength();
                        List<Map<IResults, float[][]>> results = cr.getResults();
                        // Preallocated for the HDF vertical case, which fills only column 0 of
                        // each row; the other branches replace the array.
                        float[][] fluxes = new float[length][width];
                        if (data.isHdf()) { // Hdf does not need other calculations.
                            if (horizontal) {
                                fluxes = results.get(0).get(((TwoArrayResults) type).vector());
                            } else {
                                // use the last row of the values as a column
                                float[][] val = results.get(0).get(type);
                                int index = val.length - 1;
                                for (int i = 0; i < length; i++) {
                                    fluxes[i][0] = val[index][i];
                                }
                            }
                        } else {
                            float[][] valuesType = results.get(0).get(type);
                            float[][] valuesVector = results.get(0).get(((TwoArrayResults) type).vector());
                            fluxes = new float[length][2];
                            for (int i = 0; i < length; i++) {
                                for (int j = 0; j < 2; j++) {
                                    if (horizontal) {
                                        // Horizontal lines take the sine of the angle in degrees
                                        // times the absolute value: angle 90 with value -2 gives
                                        // 2, and angle 0 gives 0.
                                        fluxes[i][j] = (float) 
                                        ((StrictMath.sin(Math.toRadians(valuesVector[i][j])) * Math.abs(valuesType[i][j])));
                                    } else {
                                        // vertical lines read the values with swapped indices
                                        fluxes[i][j] = (float) 
                                        (StrictMath.cos(Math.toRadians(valuesVector[j][i])) * Math.abs(valuesType[j][i]));
                                    }
                                }

                            }
                        }

                        // Other data weights each cell read by its own size; HDF data by the next one.
                        int layoutOffset = indexOffset;
                        for (int i = 0; i < length; i++) {
                            final DoubleStream stream = toDoubleStream(fluxes[i]);
                            // Zero entries are left out of the mean, so readings 4 and 0 count as
                            // 4, not 2; a cell whose readings are all zero gives 0.
                            final double calculatedFlux = stream.filter(v -> Double.compare(0.0D, v) != 0).average().orElse(0.0D);
                            final double lineLength;
                            if (horizontal) {
                                // The layout arrays are indexed by absolute grid position, so p2's
                                // start is added.
                                lineLength = layoutX[p2.getXstart() + i + layoutOffset];
                            } else {
                                lineLength = layoutY[p2.getYstart() + i + layoutOffset];
                            }
                            // Example: fluxes 2 and 4 over sizes 0.1 and 0.3 sum to 1.4, and
                            // dividing by 0.4 below gives 3.5.
                            value += calculatedFlux * lineLength;
                            addLength(lineLength);
                        }

                        // With the default getLength this yields the size-weighted mean; a step
                        // with no cells divides 0 by 0 and gives NaN.
                        value /= getLength();
                        final double finalValue = value;
                        final var second = WufiUtils.createJFreeSecond(cr.getCurrentDate(), offset);
                        // the lambda takes a final copy of value
                        SwingUtilities.invokeLater(() -> ts.add(second, finalValue, false));
                        ++updateCount;
                        if (updateCount % updateInterval == 0) {
                            // Integer division: an updateModifier of 3 advances by 33 per update.
                            percent += 100 / updateModifier;
                            final int finalPercent = percent;
                            SwingUtilities.invokeLater(() -> {
                                ts.setKey(String.format("%s %d%%", name, finalPercent));
                                series.seriesChanged(new SeriesChangeEvent(ts));
                            });
                        }
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        // Progress at cancellation uses integer division: 120 steps with
                        // updateInterval 50 and updateModifier 20 give 120*100/50/20 = 12.
                        final int currentPercent = updateCount * 100 / updateInterval / updateModifier;
                        SwingUtilities.invokeLater(() -> {
                            ts.setKey(String.format("%s %d%% - %s", name, currentPercent,
                                Translator.translate("calculation.canceled")));
                            series.seriesChanged(new SeriesChangeEvent(ts));
                        });
                    } else { // Calculation has successfully finished
                        SwingUtilities.invokeLater(() -> ts.setKey(name));
                    }
                    // invokeLater runs tasks in the order posted. This task therefore follows
                    // every queued add, and the chart takes in all points with one event.
                    SwingUtilities.invokeLater(() -> {
                        ts.addChangeListener(series);
                        ts.fireSeriesChanged();
                    });
                } catch (Exception e) {
                    // The label says canceled if the thread was interrupted, otherwise it shows
                    // the grid error; only the second case is passed to the handler.
                    final String state = Translator.translate(Thread.currentThread().isInterrupted()
                        ? "calculation.canceled" : "calculation.error.griddiff");
                    SwingUtilities.invokeLater(() -> {
                        ts.setKey(String.format("%s - %s", name, state));
                        ts.addChangeListener(series);
                        ts.fireSeriesChanged();
                    });
                    if (!Thread.currentThread().isInterrupted()) {
                        Exception ex = new Exception(Translator.translate("calculation.error.griddiff"), e);
                        handler.processException(ex);
                    }
                }
                return null;
            }
        };
    }

    @NotNull
    private static DoubleStream toDoubleStream (float[] floats) {
        // Widens to doubles by index, since the streams API has no float stream.
        return IntStream.range(0, floats.length).mapToDouble(v -> floats[v]);
    }

    @Override
    public XYDataset getSeries () {
        return series;
    }

    @Override
    public Callable<Void> getCallable () {
        return callable;
    }

    private enum Direction {
        HORIZONTAL, VERTICAL;

        public static @NotNull Direction of (Selection point) {
            // Equal x bounds are checked first, so a single cell counts as vertical. A selection
            // spanning both axes throws with the translated message.
            if (point.getXstart() == point.getXend()) {
                return VERTICAL;
            } else if (point.getYstart() == point.getYend()) {
                return HORIZONTAL;
            }
            String s = Translator.translate("fluxovertime.error.line");
            s = String.format(s, point.toString());
            throw new IllegalArgumentException(s);
        }
    }

}
