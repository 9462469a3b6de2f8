/*
 * Implements the exporter interface by starting a fresh ExportThread for each request and
 * returning at once. The work finishes later on that thread, and any failure goes to the shared
 * exception handler rather than back to the caller, so a caller cannot tell from the call when the
 * file is complete or whether it succeeded.
 */
package de.syvalio.graph.plugins.chart.core.export.uc;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.export.IExporter;

import java.nio.file.Path;
import java.util.Map;

public class Exporter
    implements IExporter
{
    private final IExceptionHandler handler;

    public Exporter(IExceptionHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void exportAsFile(ISeries series, Path filePath, String dateFormat)
    {
        // Each call gets its own thread, so two calls aimed at the same path run side by side
        // without coordination.
        Thread t = new ExportThread(series, filePath, handler, dateFormat);
        t.start();
    }

    @Override
    public void exportAsFile(IChart chart, Path filePath, String dateFormat)
    {
        Thread t = new ExportThread(chart, filePath, handler, dateFormat);
        t.start();
    }

    @Override
    public void exportAsPicture(IChart chart, int width, int height, Path filePath)
    {
        Thread t = new ExportThread(chart, width, height, filePath, handler);
        t.start();
    }

    @Override
    public void exportAsFiles(Path relativePath, Map<Object, String> exports, String dateFormat)
    {
        Thread t = new ExportThread(relativePath, exports, handler, dateFormat);
        t.start();
    }
}
