/*
 * Implements the exporter interface like the tab-separated exporter but hands every request to
 * ExportThread2, so text exports take its single-series layout of hours, temperature and humidity.
 * Each call starts a new thread and returns at once; completion is not signalled to the caller,
 * and failures go to the exception handler given to the constructor.
 */
package de.syvalio.graph.plugins.chart.core.export.uc;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.export.IExporter;

import java.nio.file.Path;
import java.util.Map;

public class Exporter2
        implements IExporter
{
    private final IExceptionHandler handler;

    public Exporter2(IExceptionHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void exportAsFile(ISeries series, Path filePath, String dateFormat)
    {
        // A chart or series with more than one series yields an empty file here rather than an
        // error.
        Thread t = new ExportThread2(series, filePath, handler, dateFormat);
        t.start();
    }

    @Override
    public void exportAsFile(IChart chart, Path filePath, String dateFormat)
    {
        Thread t = new ExportThread2(chart, filePath, handler, dateFormat);
        t.start();
    }

    @Override
    public void exportAsPicture(IChart chart, int width, int height, Path filePath)
    {
        Thread t = new ExportThread2(chart, width, height, filePath, handler);
        t.start();
    }

    @Override
    public void exportAsFiles(Path relativePath, Map<Object, String> exports, String dateFormat)
    {
        Thread t = new ExportThread2(relativePath, exports, handler, dateFormat);
        t.start();
    }
}
