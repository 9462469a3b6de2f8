/*
 * Plots one grid-weighted average against another, step by step, as an x–y curve whose points also
 * carry their time, beside the curves of a limiting function. The constructor takes two result
 * types and the dates from the options, then adds the main XYSeries and the limiting function's
 * series to one collection. The Callable runs both averagers in lockstep and queues each (x, y)
 * pair onto the Swing event thread, showing progress in the legend key. It reattaches the series
 * to the collection when it finishes or fails, and getSeries hands the collection to the chart.
 */
package de.syvalio.graph.plugins.chart.core.calculation.uc;

import de.syvalio.graph.main.core.data.ICalculationInformation;
import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.chart.core.calculation.ICalculation;
import de.syvalio.graph.plugins.chart.core.calculation.dt.XYDateDataItem;
import de.syvalio.graph.plugins.chart.core.calculation.et.LimitingFunction;
import de.syvalio.graph.plugins.chart.core.calculation.et.WeightedAverage;
import de.syvalio.graph.plugins.chart.core.calculation.et.WeightedFixedAverage;
import de.syvalio.graph.plugins.chart.core.calculation.et.WeightedMovingAverage;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.graph.plugins.general.gridselection.core.et.AverageMode;
import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.jfree.data.general.SeriesChangeEvent;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class XYWeightedAverage extends AverageCalculation implements ICalculation {
    private final static Map<String, Object>    opt         = DefaultSettings.getOptions();

    private final XYSeriesCollection series;
    private final XYSeries           xys;

    private final String                name;
    private final IWufiData             data;
    private final IResults              typeX;
    private final IResults              typeY;
    private final Set<Selection> positions;
    private final IExceptionHandler     handler;
    private final int                   updateModifier;
    private final Date                  startDate;
    private final Date                  endDate;

    /**
     * This is built before the constructor body runs, but call reads the fields only when it
     * executes, so the values assigned in the constructor are the ones used.
     */
    private final Callable<Void>        callable    = getRunnable();

    static {
        // The same eight result types are offered for both axes under "restypex" and "restypey";
        // the keys after the dates give the limiting function's defaults, including three colours.
        List<IResults> e = new ArrayList<>(8);
        e.add(OneArrayResults.ksTeta);
        e.add(OneArrayResults.ksRH);
        e.add(OneArrayResults.ksWCPerArea);
        e.add(OneArrayResults.ksWC);
        e.add(OneArrayResults.ksWCMass);
        e.add(OneArrayResults.ksWCVol);
        e.add(OneArrayResults.ksPd);
        e.add(OneArrayResults.ksWCMassWTA);
        opt.put("restypex",e);
        opt.put("restypey",e);
        opt.put("startdate", Optional.empty());
        opt.put("enddate", Optional.empty());

        /*
         * keys for options on a limiting function
         */
        opt.put("withlim",Boolean.class);
        opt.put("color.start",Color.YELLOW);
        opt.put("color.mid",Color.GREEN);
        opt.put("color.end",Color.BLACK);
    }

    /**
     * Besides name, result types and Date values, options must carry a LimitingFunction under
     * "limitingFunction", because its series() are added to the collection here.
     */
    public XYWeightedAverage(IWufiData data, Set<Selection> positions, Map<String, Object> options, IExceptionHandler handler, Integer updateModifier) {
        super(options);
        this.handler = handler;
        this.name = (String) options.get("name");
        this.data = data;
        this.typeX = (IResults) options.get("restypex");
        this.typeY = (IResults) options.get("restypey");
        this.positions = positions;
        this.updateModifier =updateModifier;
        this.startDate = (Date)options.get("startdate");
        this.endDate = (Date)options.get("enddate");

        // setup jfreechart
        this.xys = new XYSeries(String.format("%s %d%%",this.name,0),false,true);
        // The main series has auto-sorting off and allows duplicate x values, so points stay in
        // step order and the curve follows time even where x goes back or repeats. It becomes
        // index 0 of the collection.
        this.series = new XYSeriesCollection();
        this.series.addSeries(this.xys);

        // setup limiting function
        LimitingFunction function = (LimitingFunction)options.get("limitingFunction");
        // The limiting-function series come after the main series, so they take indexes from 1
        // upward.
        for(XYSeries s : function.series()) {
            this.series.addSeries(s);
        }
    }

    public static Map<String, Object> getOptions() {
        return opt;
    }

    private Callable<Void> getRunnable() {
        return new Callable<Void>() {
            @Override
            public Void call() {
                try{
                    // Detaching first means the per-point adds queued below, which run after this
                    // on the event thread, do not each trigger a redraw.
                    SwingUtilities.invokeLater(() -> xys.removeChangeListener(series));
                    int updateCount = 0;
                    int percent = 0;
                    // Working copies of the dates; for a moving average they are widened so the
                    // window has data beyond each edge of the selection.
                    Date startDateTemp = new Date(startDate.getTime()), endDateTemp = new Date(endDate.getTime());
                    if(averageMode == AverageMode.MOVING) {
                        ICalculationInformation calcInfo = data.getCalcInfo();
                        long dataStart = calcInfo.getStartDate().getTime();
                        long selectedStart = startDate.getTime();
                        if(dataStart < selectedStart) {
                            // The start moves back (windowSize/2 + 1) hours, but never before the
                            // data start; a windowSize of 5 gives 3 hours.
                            startDateTemp.setTime(Math.max(selectedStart - ((windowSize/2) + 1) * 3600000L, dataStart));
                        }
                        long dataEnd = calcInfo.getEndDate().getTime();
                        long selectedEnd = endDate.getTime();
                        if(dataEnd > selectedEnd) {
                            // The end moves forward ((windowSize+1)/2 - 1) hours, but never past
                            // the data end; a windowSize of 5 gives 2 hours.
                            endDateTemp.setTime(Math.min(selectedEnd + (((windowSize +1)/2)-1) * 3600000L, dataEnd));
                        }
                    }
                    // Both quantities are read for the same positions and the same widened range,
                    // so that their steps can be paired one to one.
                    ICalculationResult crx = data.getCalculationResults(typeX, positions, startDateTemp, endDateTemp);
                    ICalculationResult cry = data.getCalculationResults(typeY, positions, startDateTemp, endDateTemp);

                    // A difference in step counts aborts the run, and the catch below reports it
                    // through the handler.
                    if(crx.getStepCount() != cry.getStepCount())
                        throw new IllegalStateException(Translator.translate("xyweightedaverage.error.stepcount"));

                    // The progress interval comes from the x step count and is at least 1; 1000
                    // steps with updateModifier 10 give 100.
                    int updateInterval = Math.round((float)crx.getStepCount()/ updateModifier);
                    if(updateInterval <= 0)
                        updateInterval = 1;

                    double[][] factor = data.getGrid().getFactors();
                    final WeightedAverage wax,way;
                    // Both axes use the same averaging kind and window, which keeps x and y
                    // matched step for step.
                    switch(averageMode) {
                        case NONE:
                            wax = new WeightedAverage(factor, crx);
                            way = new WeightedAverage(factor, cry);
                            break;
                        case FIXED:
                            wax = new WeightedFixedAverage(factor, crx, windowSize);
                            way = new WeightedFixedAverage(factor, cry, windowSize);
                            break;
                        case MOVING:
                            wax = new WeightedMovingAverage(factor, crx, windowSize);
                            way = new WeightedMovingAverage(factor, cry, windowSize);
                            break;
                        default:
                            throw new IllegalStateException("one average mode should be set");
                    }
                    // The two averagers advance together; && short-circuits, so way is not
                    // advanced once wax is exhausted, and an interrupt also ends the loop.
                    while(!Thread.currentThread().isInterrupted() && wax.nextStep() && way.nextStep()) {
                        final Double x = wax.getValue();
                        final Double y = way.getValue();
                        // The time is taken from the x averager alone, relying on the equal step
                        // counts checked above.
                        final long time = wax.getDate().getTime();

                        // Points are added without notification, so the collection learns of them
                        // only through the explicit seriesChanged calls and the final fire.
                        SwingUtilities.invokeLater(() -> xys.add(new XYDateDataItem(x, y, time), false));
                        updateCount++;
                        if(updateCount % updateInterval == 0) {
                            // With 1000 steps, an interval of 100 and a modifier of 10, each
                            // update adds 10 percent and reaches 100 at the tenth.
                            percent += 100/ updateModifier;
                            final int finalPercent = percent;
                            // The collection is still detached, so it is told directly to redraw
                            // with the new key.
                            SwingUtilities.invokeLater(() -> {
                                xys.setKey(String.format("%s %d%%", name,finalPercent));
                                series.seriesChanged(new SeriesChangeEvent(xys));
                            });
                        }
                    }
                    if(Thread.currentThread().isInterrupted()) {
                        // Works out the percent reached at cancellation: 450 steps with interval
                        // 100 and modifier 10 give 45000/100 = 450, and 450/10 = 45.
                        final int currentPercent = ((updateCount *100)/ updateInterval)/ updateModifier;
                        SwingUtilities.invokeLater(() -> {
                            xys.setKey(String.format("%s %d%% - %s", name, currentPercent, Translator.translate("calculation.canceled")));
                            series.seriesChanged(new SeriesChangeEvent(xys));
                        });
                    } else {
                        SwingUtilities.invokeLater(() -> xys.setKey(name));
                    }
                    // Runs after both completion and cancellation: it reattaches the collection
                    // and fires one change so all queued points are drawn.
                    SwingUtilities.invokeLater(() -> {
                        xys.addChangeListener(series);
                        xys.fireSeriesChanged();
                    });
                } catch (Exception e) {
                    // The series is reattached here too, so an error still leaves the chart
                    // connected to it.
                    SwingUtilities.invokeLater(() -> {
                        xys.addChangeListener(series);
                        xys.fireSeriesChanged();
                    });
                    // Unless the run was cancelled, every exception, including the step-count
                    // mismatch, is reported wrapped with the same translated message.
                    if(!Thread.currentThread().isInterrupted()){
                        Exception ex = new Exception(Translator.translate("calculation.error.griddiff"), e);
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
