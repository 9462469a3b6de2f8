/*
 * Offers the same four actions as the tab-separated exporter, dispatched by run from the code each
 * constructor sets, but its text export writes only a single series. The text export prepares the
 * target folders, waits for calculations, then builds the whole file in memory and writes it in
 * one call. joinCalcThreads is also the waiting step that the multi-series exporter calls before
 * reading datasets. Exceptions reach the exception handler, as in the other exporter.
 */
package de.syvalio.graph.plugins.chart.core.export.uc;

import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.util.FileUtil;
import de.syvalio.graph.main.util.guiutil.tree.TreeUtils;
import de.syvalio.graph.plugins.chart.core.calculation.dt.XYDateDataItem;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.util.WufiDateFormat;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartUtils;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Variant whose csv holds one series only: a UTC start date line, then one line per item with
 * hours since start, temperature and relative humidity (x and y, or y and x when x is the humidity).
 */
@SuppressWarnings("Duplicates")
public class ExportThread2
        extends Thread
{
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final char COLUMN_SEPARATOR = '\t';

    private final int action;
    private final IExceptionHandler handler;
    /**
     * The text here never uses this format; it only stamps the batch file names.
     */
    private final SimpleDateFormat dateFormat;

    private Path filePath;
    private ISeries series;
    private IChart chart;
    private int width;
    private int height;
    private Path relativePath;
    private Map<Object, String> exports;

    public ExportThread2(ISeries series, Path filePath, IExceptionHandler handler, String dateFormat)
    {
        this.filePath = filePath;
        this.series = series;
        this.handler = handler;

        action = 0;

        this.dateFormat = WufiDateFormat.getSimpleDateFormat(dateFormat);
    }

    public ExportThread2(IChart chart, Path filePath, IExceptionHandler handler, String dateFormat)
    {
        this.filePath = filePath;
        this.chart = chart;
        this.handler = handler;

        action = 1;

        this.dateFormat = WufiDateFormat.getSimpleDateFormat(dateFormat);
    }

    public ExportThread2(IChart chart, int width, int height, Path filePath, IExceptionHandler handler)
    {
        this.filePath = filePath;
        this.chart = chart;
        this.width = width;
        this.height = height;
        this.handler = handler;

        action = 2;

        dateFormat = WufiDateFormat.getSimpleDateFormat("dd.MM.yyyy HH:mm");
    }

    public ExportThread2(Path relativePath, Map<Object, String> exports, IExceptionHandler handler, String dateFormat)
    {
        this.relativePath = relativePath;
        this.exports = exports;
        this.handler = handler;

        action = 3;

        this.dateFormat = WufiDateFormat.getSimpleDateFormat(dateFormat);
    }

    /**
     * Blocks until each calculation completes and its points are in its series. Absent or
     * cancelled calculations are skipped, because get on a cancelled one would throw. A failed
     * calculation raises ExecutionException and aborts the export.
     */
    static void joinCalcThreads(final List<ISeries> series)
            throws InterruptedException, ExecutionException
    {
        for (ISeries ser : series) {
            Future<Void> calculation = ser.getCalculation();

            if ((calculation != null) && !calculation.isCancelled()) {
                calculation.get();
            }
        }
        // The calculations hand their points to the event thread: wait until it has added them.
        FutureTask<Void> points = new FutureTask<>(() -> null);
        // The event queue runs in order, so this empty task completes only after every
        // point-adding event queued before it. The method must not run on the event thread, where
        // get would wait for a task queued behind itself.
        SwingUtilities.invokeLater(points);
        points.get();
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
            handler.processException(e);
        }
    }

    private void exportAsFile(final ISeries series, final Path filePath)
            throws IOException, InterruptedException, ExecutionException
    {
        FileUtil.createDirectories(filePath);

        // The writer opens, and so creates or empties the file, before the checks below, so a
        // skipped export still leaves an empty file.
        try (Writer fw = Files.newBufferedWriter(filePath)) {
            List<ISeries> ser = new ArrayList<>(8);
            ser.add(series);
            writeValues(fw, (IChart) TreeUtils.getParent(series), ser);
        }
    }

    private void exportAsFile(final IChart chart, final Path filePath)
            throws IOException, InterruptedException, ExecutionException
    {
        FileUtil.createDirectories(filePath);

        try (Writer fw = Files.newBufferedWriter(filePath)) {
            writeValues(fw, chart, chart.getSeries());
        }
    }

    private void writeValues(final Writer writer, final IChart chart, final List<ISeries> series)
            throws IOException, InterruptedException, ExecutionException
    {
        joinCalcThreads(series);

        // A chart with no series or with several produces no content.
        if (series.size() != 1) {
            return;
        }

        ISeries s = series.get(0);

        // The startdate option must hold a Date; without it getTime throws and the handler gets
        // the exception.
        Date startdate = (Date) s.getOptions().get("startdate");
        long start = startdate.getTime();

        XYDataset dataset = s.getDataset();

        // Only an XYSeriesCollection is written; time series collections and other datasets give
        // an empty file.
        if (!(dataset instanceof XYSeriesCollection)) {
            return;
        }

        XYSeriesCollection xysercol = (XYSeriesCollection) dataset;
        // Only the collection's first series is exported, and each of its items must be an
        // XYDateDataItem, otherwise the cast fails.
        XYSeries ser = xysercol.getSeries(0);

        // The TreeMap sorts rows by time ascending, and items with the same time collapse to the
        // one read last.
        TreeMap<Long, XYDateDataItem> values = new TreeMap<>();

        for (int i = 0; i < ser.getItemCount(); i++) {
            XYDateDataItem item = (XYDateDataItem) ser.getDataItem(i);
            values.put(item.getTime(), item);
        }

        // The post-processors read the temperature before the humidity, whichever axis holds it.
        boolean swapped = s.getOptions().get("restypex") == OneArrayResults.ksRH;

        // One mebibyte of initial capacity suits large series, since the whole file is built here
        // before a single write.
        StringBuilder sb = new StringBuilder(1048576);

        // The start date is written in UTC whatever date format the export was given.
        sb.append(WufiDateFormat.getUTCFormat().format(start)).append(LINE_SEPARATOR);

        for (Map.Entry<Long, XYDateDataItem> entry : values.entrySet()) {
            // hours since the start date
            long time = (entry.getKey() - start) / 60 / 60 / 1000;
            // Integer division truncates toward zero: an item 90 minutes after the start gives
            // 5400000 / 60 / 60 / 1000 = 1, so items within the same hour print the same value.
            sb.append(time);
            sb.append(COLUMN_SEPARATOR);
            // Values go in through their toString, not a locale formatter, so the decimal
            // separator is always a point and a missing value prints as null.
            sb.append(swapped ? entry.getValue().getY() : entry.getValue().getX());
            sb.append(COLUMN_SEPARATOR);
            sb.append(swapped ? entry.getValue().getX() : entry.getValue().getY());
            sb.append(LINE_SEPARATOR);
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
        // The pattern passed to the constructor appears in every file name of the batch.
        String date = dateFormat.format(new Date());

        for (Map.Entry<Object, String> entry : exports.entrySet()) {
            Object o = entry.getKey();
            String s = entry.getValue();
            Path exportPath = Paths.get(entry.getValue());
            String fileName = exportPath.getFileName().toString();

            int index = fileName.lastIndexOf('.');

            if (index != -1) {
                String t = fileName.substring(0, index);
                String t2 = fileName.substring(index, fileName.length());

                fileName = t + "_" + date + t2;
            }

            final Path path;

            // As in the other exporter, relative entries keep only their file name beside
            // relativePath, while absolute entries stay in their own folder.
            if (!exportPath.isAbsolute()) {
                path = relativePath.resolveSibling(fileName);
            }
            else {
                path = exportPath.resolveSibling(fileName);
            }

            // Other key types are skipped; an exception in one entry stops the remaining entries.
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
