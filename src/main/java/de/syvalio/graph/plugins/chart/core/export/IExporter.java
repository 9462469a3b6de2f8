package de.syvalio.graph.plugins.chart.core.export;

import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;

import java.nio.file.Path;
import java.util.Map;

/**
 * Exports charts and series to disk. In this package each call runs on its own thread, so a method
 * may return before the file is written.
 */
public interface IExporter
{
    /**
     * Exports the given series to the given file path as csv file.
     */
    void exportAsFile(ISeries series, Path filePath, String dateFormat);

    /**
     * Exports the given chart to the given file path as csv file.
     */
    void exportAsFile(IChart chart, Path filePath, String dateFormat);

    /**
     * Exports the given chart to the given file path as picture. The file is
     * saved as png.
     */
    void exportAsPicture(IChart chart, int width, int height, Path filePath);

    /**
     * Exports the given objects as files to disk. Available types for the
     * objects are: <br>
     * {@link IChart} <br>
     * {@link ISeries}
     */
    void exportAsFiles(Path relativePath, Map<Object, String> exports, String dateFormat);
}
