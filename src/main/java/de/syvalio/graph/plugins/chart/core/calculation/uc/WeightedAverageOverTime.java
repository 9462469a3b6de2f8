/*
 * Builds a time chart of a grid-weighted average of one result quantity over a date range, filled
 * in the background while the legend shows progress. The static block adds default option keys,
 * and the constructor reads the quantity, dates and name from the options and puts one TimeSeries
 * in a collection. The Callable from getCallable does the work: it detaches the series from its
 * collection, queues averaged steps onto the Swing event thread, and rewrites the legend key with
 * a percentage. It reattaches the series when it ends or fails, and getSeries hands the collection
 * to the chart.
 */
package de.syvalio.graph.plugins.chart.core.calculation.uc;

import de.syvalio.graph.main.core.data.ICalculationInformation;
import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.dt.CoreException;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.util.WufiUtils;
import de.syvalio.graph.plugins.chart.core.calculation.ICalculation;
import de.syvalio.graph.plugins.chart.core.calculation.et.WeightedAverage;
import de.syvalio.graph.plugins.chart.core.calculation.et.WeightedFixedAverage;
import de.syvalio.graph.plugins.chart.core.calculation.et.WeightedMovingAverage;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.graph.plugins.general.gridselection.core.et.AverageMode;
import de.syvalio.gui.translation.Translator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.jfree.data.general.SeriesChangeEvent;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeightedAverageOverTime extends AverageCalculation implements ICalculation {
    private final static Logger                 logger       = LoggerFactory.getLogger(WeightedAverageOverTime.class);
    private final static Map<String, Object>    opt          = DefaultSettings.getOptions();
    private final TimeSeriesCollection series;
    private final TimeSeries           ts;

    private final String                name;
    private final IWufiData             data;
    private final IResults              type;
    private final Set<Selection> positions;
    private final IExceptionHandler     handler;
    private final int                   updateModifier;
    private final Date                  startDate;
    private final Date                  endDate;

    /**
     * The anonymous Callable reads the fields only when call runs, so the values set later in the
     * constructor body are seen even though this initializer runs first.
     */
    private final Callable<Void>        callable     = getRunnable();

    static {
        // The eight result types offered under "restype" are stored in the map that getOptions
        // returns, together with empty date defaults and a time x axis.
        List<IResults> e = new ArrayList<>(8);
        e.add(OneArrayResults.ksTeta);
        e.add(OneArrayResults.ksRH);
        e.add(OneArrayResults.ksWCPerArea);
        e.add(OneArrayResults.ksWC);
        e.add(OneArrayResults.ksWCMass);
        e.add(OneArrayResults.ksWCVol);
        e.add(OneArrayResults.ksPd);
        e.add(OneArrayResults.ksWCMassWTA);
        opt.put("restype", e);
        opt.put("startdate", Optional.empty());
        opt.put("enddate", Optional.empty());
        opt.put("xaxis", "options.axis.time");
    }

    /**
     * Expects options to hold a String under "name", an IResults under "restype" and Date objects
     * under "startdate" and "enddate", since call dereferences both dates; updateModifier divides
     * both the step count and 100.
     */
    public WeightedAverageOverTime(IWufiData data, Set<Selection> positions, Map<String, Object> options, IExceptionHandler handler, Integer updateModifier) {
        super(options);
        this.handler = handler;
        this.name = (String) options.get("name");
        this.data = data;
        this.type = (IResults) options.get("restype");
        this.positions = positions;
        this.updateModifier = updateModifier;
        this.startDate = (Date)options.get("startdate");
        this.endDate = (Date)options.get("enddate");

        // setup jfreechart
        this.ts = new TimeSeries(String.format("%s %d%%",this.name,0));
        // The series is held in a collection, and the collection acts as its change listener to
        // pass changes on to the chart; the key starts as the name followed by 0%.
        this.series = new TimeSeriesCollection();
        this.series.addSeries(this.ts);
    }

    public static Map<String, Object> getOptions() {
        return opt;
    }

    private Callable<Void> getRunnable() {
        return new Callable<Void>() {
            @Override
            public Void call() {
                try{
                    long startTime = System.currentTimeMillis();
                    logger.debug("start setting data");
                    // Detaching stops each queued add from redrawing the chart; invokeLater runs
                    // tasks in order on the event thread, so this removal takes effect before any
                    // add queued below.
                    SwingUtilities.invokeLater(() -> ts.removeChangeListener(series));
                    int updateCount = 0;
                    int percent = 0;
                    // These are copies, so widening the range for a moving average never alters
                    // the stored dates.
                    Date startDateTemp = new Date(startDate.getTime()), endDateTemp = new Date(endDate.getTime());
                    if(averageMode == AverageMode.MOVING) {
                        ICalculationInformation calcInfo = data.getCalcInfo();
                        long dataStart = calcInfo.getStartDate().getTime();
                        long selectedStart = startDate.getTime();
                        if(dataStart < selectedStart) {
                            // A moving average needs data before the selected start, so the start
                            // moves back (windowSize/2 + 1) hours but not before the first data
                            // time; a windowSize of 24 moves it back 13 hours.
                            startDateTemp.setTime(Math.max(selectedStart - ((windowSize/2) + 1) * 3600000L, dataStart));
                        }
                        long dataEnd = calcInfo.getEndDate().getTime();
                        long selectedEnd = endDate.getTime();
                        if(dataEnd > selectedEnd) {
                            // The end moves forward ((windowSize+1)/2 - 1) hours, capped at the
                            // last data time; that is 11 hours for a windowSize of 24, and 0 for a
                            // windowSize of 1.
                            endDateTemp.setTime(Math.min(selectedEnd + (((windowSize +1)/2)-1) * 3600000L, dataEnd));
                        }
                    }
                    ICalculationResult cr = data.getCalculationResults(type, positions, startDateTemp, endDateTemp);
                    logger.debug("start reading {} from {}", cr.getResultOption().name(), data.getFileName());

                    long offset = data.getCalcInfo().getOffset();
                    // Sets the number of steps between progress updates; 8760 steps with
                    // updateModifier 20 give 438. A quotient under 0.5 rounds to 0 and is raised
                    // to 1, so the modulo below never divides by zero.
                    int updateInterval = Math.round((float)cr.getStepCount()/ updateModifier);
                    if(updateInterval <= 0)
                        updateInterval = 1;

                    double[][] factor = data.getGrid().getFactors();
                    final WeightedAverage wa;
                    // The averager is chosen by the inherited averageMode; all three are then
                    // driven through the same nextStep, getDate and getValue calls.
                    switch(averageMode) {
                        case NONE:
                            wa = new WeightedAverage(factor, cr);
                            break;
                        case FIXED:
                            wa = new WeightedFixedAverage(factor, cr, windowSize);
                            break;
                        case MOVING:
                            wa = new WeightedMovingAverage(factor, cr, windowSize);
                            break;
                        default:
                            throw new IllegalStateException("one average mode should be set");
                    }
                    // The loop stops when the averager runs out of steps or when the worker thread
                    // is interrupted, which is how a cancellation reaches it.
                    while(!Thread.currentThread().isInterrupted() && wa.nextStep()) {
                        final Second second = WufiUtils.createJFreeSecond(wa.getDate(),offset);
                        final Double value = wa.getValue();
                        // Points are added with notify false, so the chart sees them only at
                        // progress updates and at the final fire.
                        SwingUtilities.invokeLater(() -> ts.add(second, value, false));
                        updateCount++;
                        if(updateCount % updateInterval == 0) {
                            // Each update adds 100/updateModifier percent, which is 5 for a
                            // modifier of 20.
                            percent += 100/ updateModifier;
                            // Timing is logged only when the percentage hits a multiple of ten,
                            // which is every second update for a modifier of 20.
                            if(percent % 10 == 0) {
                                logger.debug("reading {} from {} to {} percent took {} ms", cr.getResultOption().name(), data.getFileName(), percent, (System.currentTimeMillis() - startTime));
                            }
                            final int finalPercent = percent;
                            // Because the collection is detached, seriesChanged is called on it
                            // directly to redraw the points so far under the new key.
                            SwingUtilities.invokeLater(() -> {
                                ts.setKey(String.format("%s %d%%", name,finalPercent));
                                series.seriesChanged(new SeriesChangeEvent(ts));
                            });
                        }
                    }
                    logger.debug("reading {} from {} took {} ms", cr.getResultOption().name(), data.getFileName(), (System.currentTimeMillis() - startTime));



                    if(Thread.currentThread().isInterrupted()) {
                        // Works out the percent reached at cancellation: 1000 steps with interval
                        // 438 and modifier 20 give 100000/438 = 228, and 228/20 = 11.
                        final int currentPercent = ((updateCount *100)/ updateInterval)/ updateModifier;
                        SwingUtilities.invokeLater(() -> {
                            ts.setKey(String.format("%s %d%% - %s",name,currentPercent,Translator.translate("calculation.canceled")));
                            series.seriesChanged(new SeriesChangeEvent(ts));
                        });
                    } else {
                        SwingUtilities.invokeLater(() -> ts.setKey(name));
                    }

                    // Reattaches the collection and fires once, so the chart also shows the points
                    // added since the last progress update.
                    SwingUtilities.invokeLater(() -> {
                        ts.addChangeListener(series);
                        ts.fireSeriesChanged();
                    });
                } catch (Exception e) {
                    // The series is reattached on failure as well, so it does not stay cut off
                    // from its collection.
                    SwingUtilities.invokeLater(() -> {
                        ts.addChangeListener(series);
                        ts.fireSeriesChanged();
                    });
                    // An interrupted thread means the run was cancelled, so nothing is reported.
                    // Otherwise a CoreException is passed on unchanged and any other exception is
                    // wrapped with a translated message.
                    if(!Thread.currentThread().isInterrupted()){
                        Exception ex;
                        if(e instanceof CoreException)
                            ex = e;
                        else
                            ex = new Exception(Translator.translate("calculation.error.griddiff"),e);
                        handler.processException(ex);
                    }
                }
                return null;
            }
        };
    }

    @Override
    public XYDataset getSeries() {
        return series;
    }

    @Override
    public Callable<Void> getCallable() {
        return callable;
    }
}
