/*
 * Builds a profile at one date: each selected row or column plots the chosen one-array result of
 * its cells against each cell's centre coordinate. The constructor prepares an empty XY series.
 * The callable from getCallable fetches results for all selections at startDate, reads one step
 * through ProfileValue, and posts the points and the final name to the Swing event thread. Change
 * listeners are removed before the run and added back at its end.
 */
package de.syvalio.graph.plugins.chart.core.calculation.uc;

import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.chart.core.calculation.ICalculation;
import de.syvalio.graph.plugins.chart.core.calculation.et.ProfileValue;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.gui.translation.Translator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class Profile extends AverageCalculation implements ICalculation {
    /**
     * Filled by the static block with the profile's result types, date placeholder and axis key,
     * and handed out by getOptions.
     */
    private static final Map<String, Object>   opt = DefaultSettings.getOptions();
    private final        XYSeriesCollection    series;
    private final        XYSeries              xys;
    private final        IExceptionHandler     handler;
    private final        String                name;
    private final        IWufiData             data;
    private final        IResults              typeY;
    /**
     * Kept as given; any number of selections is accepted, each becoming a stretch of the same
     * series.
     */
    private final        Set<Selection>        positions;
    private final        Date                  startDate;
    private final        Callable<Void>        thread;

    static {
        List<IResults> e = new ArrayList<>(8);
        e.add(OneArrayResults.ksTeta);
        e.add(OneArrayResults.ksRH);
        e.add(OneArrayResults.ksWCPerArea);
        e.add(OneArrayResults.ksWC);
        e.add(OneArrayResults.ksWCMass);
        e.add(OneArrayResults.ksWCVol);
        e.add(OneArrayResults.ksPd);
        opt.put("restype", e);
        opt.put("date", Optional.empty());
        opt.put("xaxis", "options.axis.depth");
    }

    public Profile (IWufiData data, Set<Selection> positions, Map<String, Object> options, IExceptionHandler handler,
                    Integer updateModifier) {
        super(options);
        // The callable reads the fields only when it runs, so building it before they are assigned
        // works.
        this.thread = getRunnable();
        this.handler = handler;
        this.name = (String) options.get("name");
        this.data = data;
        this.typeY = (IResults) options.get("restype");
        this.positions = positions;
        this.startDate = (Date) options.get("date");
        this.series = new XYSeriesCollection();
        // Points keep insertion order (no auto sort). Several points with the same x are
        // allowed, so selections sharing x values all keep their points.
        this.xys = new XYSeries(name + " #" + 0, false, true);
        series.addSeries(xys);
    }

    public static Map<String, Object> getOptions () {
        return opt;
    }

    private Callable<Void> getRunnable () {
        return new Callable<>() {
            @Override
            public Void call () {
                try {
                    // The collection is removed as listener from every series it holds, not only
                    // xys.
                    SwingUtilities.invokeLater(() -> {
                        final List<XYSeries> list = series.getSeries();
                        for (XYSeries xys : list) {
                            xys.removeChangeListener(series);
                        }
                    });
                    // The same date is passed as start and end, so one time step is requested.
                    ICalculationResult cr = data.getCalculationResults(typeY, positions, startDate,
                        startDate);
                    data.getGrid().getFactors();
                    ProfileValue pv = new ProfileValue(cr, typeY);
                    if (!Thread.currentThread().isInterrupted()) {
                        // Only one step is read; without any the task ends with no points.
                        if (!pv.nextStep()) {
                            return null; // no result for this profile
                        }
                        for (final Selection p : positions) {
                            // A selection one row high is walked along x and plotted against each
                            // cell's centre x. Any other selection is walked down its first column
                            // against centre y.
                            if (p.getYLength() == 1) {
                                final int j = p.getYstart();
                                for (int i = p.getXstart(); i <= p.getXend(); i++) {
                                    double x = cr.getGrid().getGridElement(i, j).getCenterX();
                                    double y = pv.getValue(i, j, p);
                                    // x and y are effectively final locals, so the lambda can
                                    // carry them to the event thread.
                                    SwingUtilities.invokeLater(() -> xys.add(new XYDataItem(x, y)));
                                }
                            } else {
                                final int i = p.getXstart();
                                for (int j = p.getYstart(); j <= p.getYend(); j++) {
                                    double x = cr.getGrid().getGridElement(i, j).getCenterY();
                                    double y = pv.getValue(i, j, p);
                                    SwingUtilities.invokeLater(() -> xys.add(new XYDataItem(x, y)));
                                }
                            }
                            // Queued after the selection's point tasks, so by event-thread order
                            // it runs after those points are added.
                            SwingUtilities.invokeLater(() -> {
                                xys.setKey(name);
                                xys.addChangeListener(series);
                                xys.fireSeriesChanged();
                            });
                        }
                    }
                } catch (Exception e) {
                    // The listener is added back so the chart shows whatever points were queued;
                    // the error is reported only if the thread was not interrupted.
                    SwingUtilities.invokeLater(() -> {
                        xys.addChangeListener(series);
                        xys.fireSeriesChanged();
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

    /**
     * @return the collection holding the profile series, filled by the callable.
     */
    @Override
    public XYDataset getSeries () {
        return series;
    }

    @Override
    public Callable<Void> getCallable () {
        return thread;
    }
}
