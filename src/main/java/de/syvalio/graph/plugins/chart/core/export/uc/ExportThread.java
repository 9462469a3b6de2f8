/*
 * Runs one chart export on its own thread: each constructor stores its inputs and picks an action
 * code, and run dispatches on that code to a tab-separated text export of a series or chart, a PNG
 * picture, or a batch of text exports. The text export first waits for the series' calculations,
 * then merges all series into rows ordered by x, one row per distinct x value. Any exception
 * thrown along the way goes to the exception handler and ends the thread.
 */
package de.syvalio.graph.plugins.chart.core.export.uc;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.util.guiutil.tree.TreeUtils;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.export.XYDatasetIterator;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.WufiDateFormat;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.jfree.chart.ChartUtils;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeriesCollection;

public class ExportThread
    extends Thread
{
    private static final String    LINE_SEPARATOR   = System.getProperty("line.separator");
    private static final char      COLUMN_SEPARATOR = '\t';

    /**
     * 0 exports one series, 1 a chart, 2 a picture, 3 a batch; only the constructors set it, so
     * run never meets another value.
     */
    private final int              action;
    private final IExceptionHandler     handler;
    private final SimpleDateFormat dateFormat;
    /**
     * Uses the default locale, so the decimal separator in the file follows the user's locale.
     */
    private final NumberFormat     numberFormat     = DecimalFormat.getNumberInstance(Locale.getDefault());

    private Path filePath;
    private ISeries  series;
    private IChart   chart;
    private int            width;
    private int            height;
    private Path     relativePath;
    private Map<Object, String> exports;

    public ExportThread(ISeries series, Path filePath, IExceptionHandler handler, String dateFormat)
    {
        this.filePath = filePath;
        this.series = series;
        this.handler = handler;
        this.dateFormat = WufiDateFormat.getSimpleDateFormat(dateFormat);

        initNumberFormatter();

        action = 0;
    }

    public ExportThread(IChart chart, Path filePath, IExceptionHandler handler, String dateFormat)
    {
        this.filePath = filePath;
        this.chart = chart;
        this.handler = handler;
        this.dateFormat = WufiDateFormat.getSimpleDateFormat(dateFormat);

        initNumberFormatter();

        action = 1;
    }

    public ExportThread(IChart chart, int width, int height, Path filePath, IExceptionHandler handler)
    {
        this.filePath = filePath;
        this.chart = chart;
        this.width = width;
        this.height = height;
        this.handler = handler;
        // Picture export never reads the date format, but the final field still has to be
        // assigned.
        dateFormat = WufiDateFormat.getSimpleDateFormat("dd.MM.yyyy HH:mm");

        initNumberFormatter();

        action = 2;
    }

    public ExportThread(Path relativePath, Map<Object, String> exports, IExceptionHandler handler, String dateFormat)
    {
        this.relativePath = relativePath;
        this.exports = exports;
        this.handler = handler;
        this.dateFormat = WufiDateFormat.getSimpleDateFormat(dateFormat);

        initNumberFormatter();

        action = 3;
    }

    /**
     * At least 5 and at most 15 fraction digits without grouping: 1.5 prints as 1.50000 and
     * 12345.678 as 12345.67800 (with a comma instead of the point in locales that use one).
     */
    private void initNumberFormatter()
    {
        numberFormat.setMinimumFractionDigits(5);
        numberFormat.setMaximumFractionDigits(15);
        numberFormat.setGroupingUsed(false);
    }

    @Override
    public void run()
    {
        try {
            switch (action) {
                case 0:
                    exportAsFile(series, filePath);
                    break;

                case 1:
                    exportAsFile(chart, filePath);
                    break;

                case 2:
                    exportAsPicture(chart, width, height, filePath);
                    break;

                case 3:
                    exportAsFiles(exports);
                    break;
            }
        }
        catch (Exception e) {
            // A failed calculation, an interrupted wait or a write error all end up here; the
            // thread then ends without rethrowing.
            handler.processException(e);
        }
    }

    private void exportAsFile(final ISeries series , final Path filePath)
        throws IOException, InterruptedException, ExecutionException
    {
        try (Writer fw = Files.newBufferedWriter(filePath)) {
            List<ISeries> ser = new ArrayList<>(8);
            ser.add(series);
            // The series' parent in the tree must be its chart, whose domain axis label heads the
            // x column.
            writeValues(fw, (IChart) TreeUtils.getParent(series), ser);
        }
    }

    private void exportAsFile(final IChart chart, final Path filePath)
        throws IOException, InterruptedException, ExecutionException
    {
        try (Writer fw = Files.newBufferedWriter(filePath)) {
            writeValues(fw, chart, chart.getSeries());
        }
    }

    private void writeValues(final Writer writer, final IChart chart, final List<ISeries> series)
        throws IOException, InterruptedException, ExecutionException
    {
        // Datasets are read only after every calculation has finished and the event thread has
        // added its points.
        ExportThread2.joinCalcThreads(series);

        StringBuilder sb = new StringBuilder(128);
        sb.append(Translator.translate("timeStep")).append(COLUMN_SEPARATOR);
        sb.append(chart.getDomainAxis().get("label"));

        // The first series decides date or number formatting of x for every row, so the list must
        // not be empty.
        boolean isTimeSeries = series.get(0).getDataset() instanceof TimeSeriesCollection;

        if (isTimeSeries) {
            sb.append(" [").append(dateFormat.toPattern()).append(']');
        }

        // data keeps every iterator in column order for writing cells; smallx is the shrinking set
        // of iterators that still have items, sorted to find the next x.
        List<XYDatasetIterator> data = new ArrayList<>(series.size());
        List<XYDatasetIterator> smallx = new ArrayList<>(series.size());
        for (ISeries ser : series) {
            XYDatasetIterator it = new XYDatasetIterator(ser.getDataset());
            data.add(it);
            smallx.add(it);
            sb.append(COLUMN_SEPARATOR);
            String yAxis = (String) ser.getOptions().get("yaxis");
            // With an empty y axis label the header cell stays empty, but its separator is still
            // written, so columns stay aligned.
            if (!yAxis.isEmpty()) {
                sb.append(ser.getName()).append(" (").append(yAxis).append(")");
            }
        }

        writer.write(sb.toString());

        // Each pass writes one row for the smallest pending x and advances every iterator sitting
        // on that x. Example: series A with x 1, 2 and B with x 2, 3 give rows x=1 (A only), x=2
        // (A and B) and x=3 (B only), then the loop ends.
        for (;;) {
            boolean hasdata = false;

            for (XYDatasetIterator it : data) {
                boolean b = it.hasNext();

                if (!b) {
                    // Exhausted iterators leave the sort set so compareTo never reads past their
                    // last item.
                    smallx.remove(it);
                }

                hasdata = hasdata || b;
            }

            if (!hasdata) {
                break;
            }

            Collections.sort(smallx);
            // The sort is stable, so on equal x the earliest series in the list is chosen and
            // supplies the time step column.
            XYDatasetIterator iterator = smallx.get(0);
            Number x = iterator.getX();
            // Datasets that are neither time series nor XY series collections get an empty x cell.
            String sx = "";

            if (isTimeSeries) {
                // Time series x values are milliseconds since the epoch.
                sx = dateFormat.format(new Date(x.longValue()));
            }
            else if (series.get(0).getDataset() instanceof XYSeriesCollection) {
                sx = numberFormat.format(x);
            }

            writeValuesWithX(writer, iterator.getIndex(), sx, x, data);
        }

        // Rows begin with a line separator, so the file ends with this one after the last row.
        writer.write(LINE_SEPARATOR);
    }

    private void writeValuesWithX(final Writer writer, final int timeStep, final String sx, final Number x,
                                  final List<XYDatasetIterator> data)
        throws IOException
    {
        StringBuilder sb = new StringBuilder(128);
        sb.append(LINE_SEPARATOR);
        sb.append(timeStep).append(COLUMN_SEPARATOR);
        sb.append(sx);

        for (XYDatasetIterator i : data) {
            sb.append(COLUMN_SEPARATOR);

            // Objects.equals on numbers also compares their class, so a Double 2.0 and an Integer
            // 2 do not share a row. An iterator moves on only when it fills its cell; otherwise
            // the cell stays empty.
            if (i.hasNext() && Objects.equals(i.getX(), x)) {
                sb.append(numberFormat.format(i.getY()));
                i.next();
            }
        }

        writer.write(sb.toString());
    }

    private void exportAsPicture(final IChart chart, final int width, final int height, final Path filePath)
        throws IOException
    {
        ChartUtils.saveChartAsPNG(filePath.toFile(), chart.getChart(), width, height);
    }

    private void exportAsFiles(final Map<Object, String> exports)
        throws IOException, InterruptedException, ExecutionException
    {
        // The stamp has minute precision, so batches started in the same minute yield the same
        // file names.
        String date = new SimpleDateFormat("dd.MM.yyyy-HHmm").format(new Date());

        for (Map.Entry<Object, String> entry : exports.entrySet()) {
            Object      o           = entry.getKey();
            Path        exportPath  = Paths.get(entry.getValue());
            String      fileName    = exportPath.getFileName().toString();

            // report.csv becomes report_<stamp>.csv, a.b.csv becomes a.b_<stamp>.csv, and a name
            // without a dot is kept unchanged.
            int index = fileName.lastIndexOf('.');

            if (index != -1) {
                String t = fileName.substring(0, index);
                String t2 = fileName.substring(index, fileName.length());

                fileName = t + "_" + date + t2;
            }

            final Path path;

            // A relative entry keeps only its file name and replaces the last element of
            // relativePath, so any folders it names are dropped; an absolute entry keeps its own
            // folder.
            if (!exportPath.isAbsolute()) {
                path = relativePath.resolveSibling(fileName);
            }
            else {
                path = exportPath.resolveSibling(fileName);
            }

            // Keys of any other type are skipped. The entries run in turn on this thread, and an
            // exception stops the rest of the batch.
            if (o instanceof IChart) {
                IChart c = (IChart) o;
                exportAsFile(c, path);
            }
            else if (o instanceof ISeries) {
                ISeries ser = (ISeries) o;
                exportAsFile(ser, path);
            }
        }
    }
}
