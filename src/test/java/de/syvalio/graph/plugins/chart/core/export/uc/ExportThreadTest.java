/*
 * Tests that export threads write the data of calculated charts to text files. `start` builds one
 * file manager, chart configuration and chart manager for all tests, all reporting into the shared
 * `errors` list that `noErrors` checks after each test. `wfd` writes and loads a small generated
 * result file, and `options` builds the series options for a configured type. `export` builds a
 * chart and starts its export in one event-thread task, then waits for the thread and returns the
 * file's lines. Each test compares those lines with values read back from the chart's datasets.
 */
package de.syvalio.graph.plugins.chart.core.export.uc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.typesafe.config.ConfigFactory;

import de.syvalio.graph.main.core.GraphicApplication;
import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.TestFiles;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.plugins.chart.core.ChartCoreFactory;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IChartManager;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.pluginactions.uc.ConfigurableChart;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.gui.translation.Translator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The text export and the post-processor file of charts calculated on small generated result files.
 */
class ExportThreadTest {

    /**
     * Every Throwable handed to the error handlers lands here; a copy-on-write list lets other
     * threads add while the test thread reads. It is never cleared, so a recorded error also stays
     * for the following tests.
     */
    private static final List<Throwable> errors = new CopyOnWriteArrayList<>();
    private static IFileManager files;
    private static ConfigurableChart config;
    private static IChartManager charts;

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        TestFiles.isolateUserHome();
        // Must run before `options`, whose `replaceAll` passes every String option through
        // `Translator.translate`.
        Translator.initTranslator("de.syvalio.graph.main.core.translation.WufiGraph", Locale.ENGLISH);
        files = new GraphicApplication(errors::add).getFileManager();
        config = new ConfigurableChart();
        // Computed once from the default Typesafe config; `getTypeForString` and
        // `getUpdateModifier` below rely on it.
        config.computeConfig(ConfigFactory.load());
        charts = new ChartCoreFactory(errors::add, config.getUpdateModifier()).getChartManager();
    }

    @AfterEach
    void noErrors() {
        assertEquals(List.of(), errors);
    }

    /** 3 x 2 cells, 4 hourly steps from the start (dd.MM.yyyy_h.mm) */
    private static IWufiData wfd(String start) throws Exception {
        TestFiles.Wfd wfd = new TestFiles.Wfd();
        wfd.start = start;
        // `nanoTime` gives every call its own file name, so the two files of one test do not
        // overwrite each other; `get(0)` takes the first data object loaded from the file.
        return files.addFile(wfd.write(dir.resolve("f" + System.nanoTime() + ".wfd")).toFile()).get(0);
    }

    /** The series options as the grid selection builds them for a configured type. */
    private static Map<String, Object> options(String typeName, IWufiData data) {
        IType type = config.getTypeForString(typeName);
        Map<String, Object> options = DefaultSettings.defaultSeries();
        // Type options are put after the defaults, so they win on equal keys.
        options.putAll(type.getOptions());
        options.replaceAll((k, v) -> v instanceof String ? Translator.translate((String) v) : v);
        // The series spans the whole calculation period of the given file.
        options.put("startdate", data.getCalcInfo().getStartDate());
        options.put("enddate", data.getCalcInfo().getEndDate());
        options.put("type", type);
        options.put("module", type.getModule());
        return options;
    }

    /**
     * Builds the chart and starts its export on the event thread at once, as a template applied at
     * start does; the export waits for the calculations itself.
     */
    private static List<String> export(Supplier<Thread> export, Path file) throws Exception {
        // A one-element array carries the thread out of the lambda; `invokeAndWait` returns only
        // after the task ran, so `running[0]` is set before `join`.
        Thread[] running = new Thread[1];
        SwingUtilities.invokeAndWait(() -> (running[0] = export.get()).start());
        // Joining ensures the file is completely written before it is read.
        running[0].join();
        return Files.readAllLines(file);
    }

    @Test
    void theTextExportMergesTheRowsOfTwoSeriesByDateInTheGivenFormat() throws Exception {
        // The files start two hours apart: the first covers 09:00 to 12:00 and the second 11:00 to
        // 14:00, so they overlap at 11:00 and 12:00.
        IWufiData first = wfd("01.01.2020_09.00");
        IWufiData second = wfd("01.01.2020_11.00");
        Set<Selection> cell = Set.of(new Selection(1, 1, 1, 1));
        AtomicReference<IChart> chart = new AtomicReference<>();
        Path file = dir.resolve("chart.txt");

        List<String> lines = export(() -> {
            chart.set(charts.createChart(charts.createPage(null, true, first.getDataLocation()), "types.t2.name", first,
                    cell, options("types.t2.name", first), true));
            chart.get().addSeries(charts.createSeries(chart.get(), second, cell, options("types.t2.name", second), true));
            return new ExportThread(chart.get(), file, errors::add, "dd.MM.yy HH:mm");
        }, file);

        // The first line is a header that names the date format in brackets.
        assertTrue(lines.get(0).contains("[dd.MM.yy HH:mm]"), lines.get(0));
        List<String> a = ys(chart.get().getSeries().get(0));
        List<String> b = ys(chart.get().getSeries().get(1));
        // Rows run in date order. At 09:00 and 10:00 only the first series has a value, so its
        // value is followed by an empty cell. At 13:00 and 14:00 the first series' column is
        // empty. The leading number is the step index in the series holding the date: 2 at 11:00
        // is step 2 of the first series, and 2 at 13:00 is step 2 of the second.
        assertEquals(List.of(
                "0\t01.01.20 09:00\t" + a.get(0) + "\t",
                "1\t01.01.20 10:00\t" + a.get(1) + "\t",
                "2\t01.01.20 11:00\t" + a.get(2) + "\t" + b.get(0),
                "3\t01.01.20 12:00\t" + a.get(3) + "\t" + b.get(1),
                "2\t01.01.20 13:00\t\t" + b.get(2),
                "3\t01.01.20 14:00\t\t" + b.get(3)), lines.subList(1, lines.size()));
    }

    /** the values of a series as the text export writes them */
    private static List<String> ys(ISeries series) {
        // Same settings as the export: default locale, 5 to 15 fraction digits, no grouping. For
        // example, 20.5 becomes "20.50000" in an English locale.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setMinimumFractionDigits(5);
        format.setMaximumFractionDigits(15);
        format.setGroupingUsed(false);
        List<String> ys = new ArrayList<>();
        for (int i = 0; i < series.getDataset().getItemCount(0); i++) {
            ys.add(format.format(series.getDataset().getY(0, i)));
        }
        return ys;
    }

    @Test
    void thePostProcessorFileHoldsHoursTemperatureAndHumidityAlsoWithTheAxesSwapped() throws Exception {
        IWufiData data = wfd("01.01.2020_14.00");
        Map<String, Object> options = options("types.t4.name", data);
        // The axes are swapped: relative humidity on x, temperature on y.
        options.put("restypex", OneArrayResults.ksRH);
        options.put("restypey", OneArrayResults.ksTeta);
        AtomicReference<IChart> chart = new AtomicReference<>();
        Path file = dir.resolve("isopleths.txt");

        List<String> lines = export(() -> {
            chart.set(charts.createChart(charts.createPage(null, true, data.getDataLocation()), "types.t4.name", data,
                    Set.of(new Selection(2, 1, 2, 1)), options, true));
            return new ExportThread2(chart.get(), file, errors::add, "dd.MM.yyyy");
        }, file);

        // With the options above, x holds the humidity and y the temperature of each of the four
        // steps.
        XYSeries isopleths = ((XYSeriesCollection) chart.get().getSeries().get(0).getDataset()).getSeries(0);
        // The file starts with the start of the calculation as an instant: 01.01.2020_14.00 gives
        // 2020-01-01T14:00:00Z.
        List<String> expected = new ArrayList<>(List.of("2020-01-01T14:00:00Z"));
        for (int step = 0; step < 4; step++) {
            // temperature, then relative humidity, whichever axis holds them
            expected.add(step + "\t" + isopleths.getY(step) + "\t" + isopleths.getX(step));
        }
        // The whole file is compared, so it holds exactly the date line and one line per step.
        assertEquals(expected, lines);
    }
}
