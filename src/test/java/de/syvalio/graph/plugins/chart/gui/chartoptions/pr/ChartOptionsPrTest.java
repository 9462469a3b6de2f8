/*
 * Tests the chart options dialog on a calculated profile chart. `profile` writes a generated 5 x 4
 * cell result file, builds a temperature profile chart on it and waits for the calculation. The
 * test then, on the event thread, opens the dialog on that chart, sets a domain range and a series
 * colour, and presses Apply. Afterwards it checks the JFreeChart plot and the error list. `find`
 * walks the component tree to reach the dialog's fields and buttons.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.pr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.typesafe.config.ConfigFactory;

import de.syvalio.graph.main.core.GraphicApplication;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.TestFiles;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.plugins.chart.core.ChartCoreFactory;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IChartManager;
import de.syvalio.graph.plugins.chart.core.pluginactions.uc.ConfigurableChart;
import de.syvalio.graph.plugins.chart.gui.chartoptions.dk.ChartOptionsDk;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.axis.views.PanelNumberAxis;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.gui.JColorButton;
import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chart options dialog on a calculated profile chart; it opens a window, so it needs a display.
 */
class ChartOptionsPrTest {

    /**
     * Collects what the application and chart factory report; it must be empty at the end of the
     * test.
     */
    private final List<Throwable> errors = new CopyOnWriteArrayList<>();

    @TempDir
    Path dir;

    /** a profile of the temperature along row 1 of a 5 x 4 cell result file */
    private IChart profile() throws Exception {
        TestFiles.isolateUserHome();
        Translator.initTranslator("de.syvalio.graph.main.core.translation.WufiGraph", Locale.ENGLISH);
        ConfigurableChart config = new ConfigurableChart();
        config.computeConfig(ConfigFactory.load());
        TestFiles.Wfd wfd = new TestFiles.Wfd();
        // The x array has five coordinates and the y array four, giving the 5 x 4 cells;
        // `material` has one entry per cell, the first index along x and the second along y.
        wfd.x = new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f};
        wfd.y = new float[]{0.1f, 0.2f, 0.3f, 0.4f};
        wfd.material = new short[][]{{1, 1, 1, 1}, {1, 1, 1, 1}, {1, 2, 2, 1}, {2, 2, 2, 2}, {2, 2, 2, 2}};
        IWufiData data = new GraphicApplication(errors::add).getFileManager()
                .addFile(wfd.write(dir.resolve("profile.wfd")).toFile()).get(0);
        // the series options as the grid selection builds them for the configured type
        IType type = config.getTypeForString("types.t10.name");
        Map<String, Object> options = DefaultSettings.defaultSeries();
        options.putAll(type.getOptions());
        options.replaceAll((k, v) -> v instanceof String ? Translator.translate((String) v) : v);
        // The profile runs along x at the end date of the calculation.
        options.put("xaxis", "x");
        options.put("date", data.getCalcInfo().getEndDate());
        options.put("type", type);
        options.put("module", type.getModule());
        IChartManager charts = new ChartCoreFactory(errors::add, config.getUpdateModifier()).getChartManager();
        IChart chart = charts.createChart(charts.createPage(null, true, data.getDataLocation()), "types.t10.name", data,
                Set.of(new Selection(0, 1, 4, 1)), options, true);
        // Blocks up to 20 seconds for the first series; `get` throws on timeout or on a failed
        // calculation, so the dialog only ever sees a calculated chart.
        chart.getSeries().get(0).getCalculation().get(20, TimeUnit.SECONDS);
        return chart;
    }

    @Test
    void applyChangesTheAxisRangeAndTheSeriesColourOfTheChart() throws Exception {
        IChart chart = profile();

        // The dialog work runs as one event-thread task; the preemptive timeout aborts the test
        // after 30 seconds instead of hanging if the dialog blocks.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> SwingUtilities.invokeAndWait(() -> {
            ChartOptionsDk dk = new ChartOptionsDk();
            ChartOptionsPr dialog = new ChartOptionsPr(dk);
            // The panels searched below belong to the dialog built on `dk`, after the chart is
            // handed to `dk`.
            dk.modifyChart(chart);
            // the first tab: the domain axis
            PanelNumberAxis domain = find(dialog, PanelNumberAxis.class).get(0);
            // The first check box of the domain panel is clicked before the start and end fields
            // are set; the range assertion later expects these values to take effect.
            find(domain, JCheckBox.class).get(0).doClick();
            List<JFormattedTextField> startAndEnd = find(domain, JFormattedTextField.class);
            // 0.15 to 0.35 lies inside the x coordinates 0.1 to 0.5 of the file.
            startAndEnd.get(0).setValue(0.15);
            startAndEnd.get(1).setValue(0.35);
            // The first colour button in the tree is expected to belong to series 0 of renderer 0,
            // as the assertion below checks.
            find(dialog, JColorButton.class).get(0).setColor(Color.BLUE);

            // The button is chosen by its translated text, not its position; `orElseThrow` fails
            // the test if no Apply button exists.
            find(dialog, JButton.class).stream()
                    .filter(b -> Translator.translate("button.apply").equals(b.getText()))
                    .findFirst().orElseThrow().doClick();
            dialog.dispose();
        }));

        // `invokeAndWait` has returned, so Apply has run when the plot is read.
        XYPlot plot = chart.getChart().getXYPlot();
        assertEquals(new Range(0.15, 0.35), plot.getDomainAxis().getRange());
        assertEquals(Color.BLUE, plot.getRenderer(0).getSeriesPaint(0));
        assertEquals(List.of(), errors);
    }

    /**
     * Depth-first in component order, also collecting matches nested inside matches; the indices
     * used above depend on this order.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
