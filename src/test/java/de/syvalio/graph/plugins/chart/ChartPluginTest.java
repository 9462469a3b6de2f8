/*
 * Starts one GraphicApplication for all tests, registers a ChartPlugin and loads the configuration
 * with ConfigFactory.load. The tests use small generated 2D result files and 1D projects. They
 * check the values the charts compute and how charts, pages, series and tree selections react to
 * changes. User charts are created on the event thread through the plugin's chart manager, and
 * await lets every series calculation and the event queue finish before a dataset is read. A data
 * event listener answers the plugin from the static fields isUser and current, which a test sets
 * before a system chart is shown. Errors reported to the application are collected, and after each
 * test the collection must be empty.
 */
package de.syvalio.graph.plugins.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.typesafe.config.ConfigFactory;

import de.syvalio.graph.main.core.GraphicApplication;
import de.syvalio.graph.main.core.data.IMonitor;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.TestFiles;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.gui.main.pr.MainPR;
import de.syvalio.graph.main.plugins.IGlobalData;
import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.main.plugins.dt.CoreEvent;
import de.syvalio.graph.main.plugins.dt.PluginEvent;
import de.syvalio.graph.main.util.guiutil.tree.TreeUtils;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IChartManager;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.chart.core.chart.IRoot;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.gui.jfreechart.plot.MyValueMarker;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.graph.plugins.general.gridselection.core.et.AverageMode;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.WufiDateFormat;
import de.syvalio.util.gui.IterableAction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chart plugin joined as MainGraphic joins it, with the configuration of reference.conf, on
 * small generated result files.
 */
class ChartPluginTest {

    /**
     * errors::add is the application's error sink. CopyOnWriteArrayList lets any thread add to it
     * while noErrors reads it.
     */
    private static final List<Throwable> errors = new CopyOnWriteArrayList<>();
    private static GraphicApplication appl;
    private static ChartPlugin plugin;
    /** the plugin's user chart manager */
    private static IChartManager users;
    /**
     * Together with current, handed to the plugin by the data event listener set up in start.
     */
    private static boolean isUser;
    private static IWufiData current;

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        TestFiles.isolateUserHome();
        Translator.initTranslator("de.syvalio.graph.main.core.translation.WufiGraph", Locale.ENGLISH);
        appl = new GraphicApplication(errors::add);
        plugin = new ChartPlugin(appl.getPluginApplication(null));
        appl.registerPlugin(plugin);
        appl.loadConfig(ConfigFactory.load());
        users = plugin.factory.getChartManager();
        // what the main window answers when the plugin asks which tree and file are current
        IGlobalData globalData = appl.getGlobalData();
        globalData.addKey("isuser");
        globalData.addKey("currentdata");
        // Each data event sets both keys anew from the static fields, so a value a test has just
        // set reaches the plugin on its next request.
        globalData.addDataEventListener(keys -> {
            globalData.setValue("isuser", isUser);
            globalData.setValue("currentdata", current);
        });
    }

    @AfterEach
    void noErrors() {
        // Fails a test that reported any error to the application, even when its own assertions
        // passed.
        assertEquals(List.of(), errors);
    }

    /** 5 x 4 cells, 4 hourly steps */
    private static IWufiData wfd() throws Exception {
        TestFiles.Wfd wfd = new TestFiles.Wfd();
        wfd.x = new float[]{0.1f, 0.3f, 0.4f, 0.7f, 0.8f};
        wfd.y = new float[]{0.1f, 0.15f, 0.3f, 0.4f};
        // Indexed [x][y]: column 2 has material 2 in rows 1 and 2, and columns 3 and 4 have it in
        // every row.
        wfd.material = new short[][]{{1, 1, 1, 1}, {1, 1, 1, 1}, {1, 2, 2, 1}, {2, 2, 2, 2}, {2, 2, 2, 2}};
        wfd.flags = new boolean[]{true, true, true, true, true, true, true, false};
        // The temporary folder is static and shared by all tests, so System.nanoTime keeps the
        // file names apart.
        Path file = wfd.write(dir.resolve("f" + System.nanoTime() + ".wfd"));
        return appl.getFileManager().addFile(file.toFile()).get(0);
    }

    /** The series options as the grid selection builds them for a configured type. */
    private static Map<String, Object> options(String typeName, IWufiData data) {
        // Starts from the default series options and lays the type's options over them. String
        // values are translated, then the x axis is set if missing, and the dates, type and module
        // are set; date is the end date unless a test replaces it.
        IType type = plugin.config.getTypeForString(typeName);
        Map<String, Object> options = DefaultSettings.defaultSeries();
        options.putAll(type.getOptions());
        options.replaceAll((k, v) -> v instanceof String ? Translator.translate((String) v) : v);
        options.putIfAbsent("xaxis", "x");
        options.put("startdate", data.getCalcInfo().getStartDate());
        options.put("enddate", data.getCalcInfo().getEndDate());
        options.put("date", data.getCalcInfo().getEndDate());
        options.put("type", type);
        options.put("module", type.getModule());
        return options;
    }

    private static void await(IChart chart) throws Exception {
        for (ISeries series : chart.getSeries()) {
            // Waits at most 20 seconds for each series. A timeout throws and fails the test.
            series.getCalculation().get(20, TimeUnit.SECONDS);
        }
        // the calculations hand their points to the event thread
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    /** Creates a page with the chart on the event thread, as the program does, and waits for it. */
    private static IChart chart(IWufiData data, Selection selection, Map<String, Object> options) throws Exception {
        // A one-element array lets the lambda on the event thread hand the chart back.
        IChart[] chart = new IChart[1];
        SwingUtilities.invokeAndWait(() -> {
            IPage page = users.createPage(null, true, data.getDataLocation());
            chart[0] = users.createChart(page, "chart", data, Set.of(selection), options, true);
            page.addChart(chart[0]);
        });
        // Called outside invokeAndWait, because the calculations hand their points to the event
        // thread and waiting there would block them.
        await(chart[0]);
        return chart[0];
    }

    private static XYDataset calculate(String typeName, IWufiData data, Selection selection) throws Exception {
        return chart(data, selection, options(typeName, data)).getSeries().get(0).getDataset();
    }

    /**
     * Collects the texts of all labels and text areas below the component, depth first. Containers
     * of other kinds are only searched.
     */
    private static void texts(Component component, List<String> texts) {
        if (component instanceof JLabel) {
            texts.add(((JLabel) component).getText());
        } else if (component instanceof JTextArea) {
            texts.add(((JTextArea) component).getText());
        } else if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                texts(child, texts);
            }
        }
    }

    /**
     * Component 0 of TETA at the step and cell, the value the charts read for that cell.
     */
    private static double teta(int step, int x, int y) {
        return TestFiles.Wfd.value(TestFiles.TETA, 0, step, x, y);
    }

    @Test
    void weightedAverageOverTimeGivesTheValuesOfTheCell() throws Exception {
        IWufiData data = wfd();
        XYDataset dataset = calculate("types.t2.name", data, new Selection(2, 1, 2, 1));

        // One point for each of the four steps.
        assertEquals(4, dataset.getItemCount(0));
        for (int step = 0; step < 4; step++) {
            assertEquals(teta(step, 2, 1), dataset.getYValue(0, step), 1e-4);
        }
        // The first point lies at the start date, within one second.
        assertEquals(data.getCalcInfo().getStartDate().getTime(), dataset.getXValue(0, 0), 1000);
    }

    @Test
    void weightedAverageOverTimeAveragesOverFixedAndMovingWindows() throws Exception {
        IWufiData data = wfd();
        Map<String, Object> fixed = options("types.t2.name", data);
        fixed.put("averageMode", AverageMode.FIXED);
        fixed.put("windowSize", 2);
        Map<String, Object> moving = options("types.t2.name", data);
        moving.put("averageMode", AverageMode.MOVING);
        moving.put("windowSize", 3);
        Selection cell = new Selection(2, 1, 2, 1);

        XYDataset blocks = chart(data, cell, fixed).getSeries().get(0).getDataset();
        // FIXED with window 2 splits the four steps into blocks 0 to 1 and 2 to 3, and gives each
        // step the mean of its block.
        double first = (teta(0, 2, 1) + teta(1, 2, 1)) / 2;
        double second = (teta(2, 2, 1) + teta(3, 2, 1)) / 2;
        for (int step = 0; step < 4; step++) {
            assertEquals(step < 2 ? first : second, blocks.getYValue(0, step), 1e-4);
        }
        // the mean of steps 1 to 3 at the date of step 2; the windows at the ends give nothing
        XYDataset rolling = chart(data, cell, moving).getSeries().get(0).getDataset();
        assertEquals(1, rolling.getItemCount(0));
        assertEquals((teta(1, 2, 1) + teta(2, 2, 1) + teta(3, 2, 1)) / 3, rolling.getYValue(0, 0), 1e-4);
        assertEquals(data.getCalcInfo().getStartDate().getTime() + 2 * 3_600_000L, rolling.getXValue(0, 0), 1000);
    }

    @Test
    void xyWeightedAverageGivesTemperatureAgainstHumidityWithTheLimitingIsopleths() throws Exception {
        IWufiData data = wfd();
        XYDataset dataset = calculate("types.t4.name", data, new Selection(3, 2, 3, 2));

        assertEquals(3, dataset.getSeriesCount(), "data and the isopleths LIM B I and LIM B II");
        assertEquals(4, dataset.getItemCount(0));
        for (int step = 0; step < 4; step++) {
            // X is the temperature and Y the relative humidity in percent, one point per step.
            assertEquals(teta(step, 3, 2), dataset.getXValue(0, step), 1e-4);
            assertEquals(100 * TestFiles.Wfd.value(TestFiles.RH, 0, step, 3, 2), dataset.getYValue(0, step), 1e-3);
        }
        assertEquals("LIM B I", dataset.getSeriesKey(1));
    }

    @Test
    void aNewColourOfAnXYWeightedAverageSeriesStartsTheGradientOfItsPoints() throws Exception {
        IWufiData data = wfd();
        IChart chart = chart(data, new Selection(3, 2, 3, 2), options("types.t4.name", data));
        ISeries series = chart.getSeries().get(0);
        // The chart is drawn once with its first colour before setColor, and point 0 must then
        // take the new one.
        SwingUtilities.invokeAndWait(() -> {
            chart.getChart().createBufferedImage(600, 400);
            chart.setColor(Color.BLUE, series);
        });

        assertEquals(Color.BLUE, chart.getChart().getXYPlot().getRenderer(0).getItemPaint(0, 0));
    }

    @Test
    void aTimeChartShowsDateAndValueAsTooltip() throws Exception {
        IWufiData data = wfd();
        IChart chart = chart(data, new Selection(2, 1, 2, 1), options("types.t2.name", data));
        ChartRenderingInfo info = new ChartRenderingInfo();
        // Drawing with a ChartRenderingInfo collects one entity per drawn item, each with its
        // tooltip.
        SwingUtilities.invokeAndWait(() -> chart.getChart().createBufferedImage(600, 400, info));

        List<String> tooltips = new ArrayList<>();
        for (Object entity : info.getEntityCollection().getEntities()) {
            if (entity instanceof XYItemEntity) {
                tooltips.add(((XYItemEntity) entity).getToolTipText());
            }
        }
        // One item entity for each of the four steps.
        assertEquals(4, tooltips.size());
        String date = WufiDateFormat.getSimpleDateFormat(plugin.config.getDefaultdateformat()).format(data.getCalcInfo().getStartDate());
        // The date uses the configured default date format, and the value is shown with two
        // decimals.
        assertEquals("x = " + date + ", " + String.format("y = %.2f", teta(0, 2, 1)), tooltips.get(0));
    }

    @Test
    void aNamedMarkerOfASeriesAppearsInTheLegend() throws Exception {
        IWufiData data = wfd();
        IChart chart = chart(data, new Selection(2, 1, 2, 1), options("types.t2.name", data));
        SwingUtilities.invokeAndWait(() -> chart.getSeries().get(0).getMarkers()
                .add(new MyValueMarker(10, Color.BLUE, new BasicStroke(1f), "limit")));

        LegendItemCollection legend = chart.getChart().getXYPlot().getLegendItems();
        // One legend item for the series and one for the named marker.
        assertEquals(2, legend.getItemCount());
        assertEquals("limit", legend.get(1).getLabel());
    }

    /**
     * The flux normal to a line of the line grid, as the file holds it, summed over the cells along
     * the line with their lengths: the mean of the two columns (rows) beside it. The grid's corner x
     * lies between the columns x - 1 and x, its corner y between the rows y and y + 1.
     */
    private static double[] fluxAcrossLine(IWufiData data, int step, Selection line) {
        // A line with a single x is vertical, and its cells run along y, so the y lengths are
        // used.
        boolean vertical = line.getXstart() == line.getXend();
        float[] lengths = vertical ? data.getGrid().getRelativeGridLayoutY() : data.getGrid().getRelativeGridLayoutX();
        // Component 1 of FLUT at cell (0, 0) is the angle in degrees for every cell, and component
        // 0 is the magnitude. cos gives the part normal to a vertical line and sin the part normal
        // to a horizontal one.
        double angle = Math.toRadians(TestFiles.Wfd.value(TestFiles.FLUT, 1, step, 0, 0));
        double sum = 0;
        double length = 0;
        // The loop covers the cells between the first and last corner: rows 1 and 2 for (2, 0, 2,
        // 2), and columns 1 to 3 for (1, 1, 4, 1).
        int first = vertical ? line.getYstart() + 1 : line.getXstart();
        for (int cell = first; cell < first + (vertical ? line.getYLength() : line.getXLength()) - 1; cell++) {
            double mean = 0;
            for (int side = 0; side < 2; side++) {
                // Averages the two cells on either side of the line: columns x - 1 and x, or rows
                // y and y + 1.
                mean += vertical
                        ? Math.cos(angle) * TestFiles.Wfd.value(TestFiles.FLUT, 0, step, line.getXstart() - 1 + side, cell) / 2
                        : Math.sin(angle) * TestFiles.Wfd.value(TestFiles.FLUT, 0, step, cell, line.getYstart() + side) / 2;
            }
            // Each mean is weighted by its cell's length, and the total length is returned so that
            // a caller can divide by it.
            sum += mean * lengths[cell];
            length += lengths[cell];
        }
        return new double[]{sum, length};
    }

    @Test
    void fluxOverTimeAverageGivesTheLengthWeightedMeanOfTheColumnsBesideAVerticalLine() throws Exception {
        IWufiData data = wfd();
        Selection line = new Selection(2, 0, 2, 2);
        XYDataset dataset = calculate("types.t7.name", data, line);

        assertEquals(4, dataset.getItemCount(0));
        for (int step = 0; step < 4; step++) {
            double[] flux = fluxAcrossLine(data, step, line);
            // t7 is expected to give the length-weighted mean, sum / length.
            assertEquals(flux[0] / flux[1], dataset.getYValue(0, step), 1e-9);
        }
    }

    @Test
    void fluxOverTimeGivesTheSumAcrossAHorizontalLine() throws Exception {
        IWufiData data = wfd();
        Selection line = new Selection(1, 1, 4, 1);
        XYDataset dataset = calculate("types.t9.name", data, line);

        assertEquals(4, dataset.getItemCount(0));
        for (int step = 0; step < 4; step++) {
            // t9 is expected to give the plain length-weighted sum.
            assertEquals(fluxAcrossLine(data, step, line)[0], dataset.getYValue(0, step), 1e-9);
        }
    }

    @Test
    void profileGivesTheValuesAlongTheLineAtTheDate() throws Exception {
        IWufiData data = wfd();
        Map<String, Object> options = options("types.t10.name", data);
        // The date of step 1, one hour after the start, so the profile is read at that step.
        options.put("date", new Date(data.getCalcInfo().getStartDate().getTime() + 3_600_000L));
        XYDataset dataset = chart(data, new Selection(0, 1, 4, 1), options).getSeries().get(0).getDataset();

        assertEquals(5, dataset.getItemCount(0));
        for (int x = 0; x < 5; x++) {
            // X is the centre of the cell along the line, and Y its temperature at step 1.
            assertEquals(data.getGrid().getGridElement(x, 1).getCenterX(), dataset.getXValue(0, x), 1e-6);
            assertEquals(teta(1, x, 1), dataset.getYValue(0, x), 1e-4);
        }
    }

    /** Opens a 1D project with one case as the current file of the system tree; gives its root. */
    private static IRoot open1D(String name) throws Exception {
        Path file = TestFiles.writeW6p(dir.resolve(name), "Wall", new TestFiles.Case1D("A"));
        IWufiData data = appl.getFileManager().addFile(file.toFile()).get(0);
        // on the event thread, as `-w file --name case` opens it
        SwingUtilities.invokeAndWait(() -> plugin.coreEvent(CoreEvent.FileOpened, data));
        isUser = false;
        current = data;
        // The file's entry is the last child of the system tree root, the one added by this
        // coreEvent.
        TreeNode systemRoot = (TreeNode) MainPR.SYSTEM_TREE_MODEL.getRoot();
        return (IRoot) ((ITreeElement) systemRoot.getChildAt(systemRoot.getChildCount() - 1)).getDefaultValue();
    }

    @Test
    void openingA1DCaseBuildsItsSystemChartsWhichCalculateWhenShownAndItsCaseView() throws Exception {
        IRoot root = open1D("wall.w6p");
        IWufiData data = current;
        List<IPage> pages = root.getCases().get(0).getPages();
        assertEquals(4, pages.size(), "total water content, water content per layer, temperature/RH, isopleths");
        assertEquals(2, pages.get(1).getCharts().size(), "one chart per layer");
        // exterior surface, the monitor position, interior surface
        IChart monitor = pages.get(2).getCharts().get(1);
        assertEquals(3, pages.get(3).getCharts().size());
        // The series has no calculation yet. It starts when getComponentForPath shows the chart
        // below.
        assertNull(monitor.getSeries().get(0).getCalculation(), "calculated only when shown");
        assertNull(pages.get(0).getCharts().get(0).getSeries().get(0).getCalculation(), "calculated only when shown");

        List<String> caseView = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            texts(plugin.getComponentForPath(TreeUtils.getPath(root.getCases().get(0).getTreeElement())), caseView);
            assertNotNull(plugin.getComponentForPath(TreeUtils.getPath(monitor.getTreeElement())));
        });
        assertTrue(caseView.containsAll(List.of("comment of A", "2", "1.5")), "comment, convergence failures, start water content");
        await(monitor);

        IMonitor position = data.getGrid().getMonitorPositions().iterator().next();
        // The absolute cell number minus 1 gives the node index that nodeT and nodeRH take.
        int node = position.getAbsoluteGridCellNumber() - 1;
        assertEquals(2, monitor.getSeries().size(), "temperature and relative humidity");
        assertEquals(2, monitor.getTreeElement().getChildCount(), "both series in the tree");
        // The default case has five steps, 0 to 4.
        for (int step = 0; step < 5; step++) {
            assertEquals(TestFiles.Case1D.nodeT(step, node), monitor.getSeries().get(0).getDataset().getYValue(0, step), 1e-4);
            assertEquals(TestFiles.Case1D.nodeRH(step, node), monitor.getSeries().get(1).getDataset().getYValue(0, step), 1e-4);
        }
    }

    @Test
    void aSystemIsoplethChartOffersThePostProcessorExportOnItsFirstSelection() throws Exception {
        IChart isopleths = open1D("isopleths.w6p").getCases().get(0).getPages().get(3).getCharts().get(0);
        // the main window builds the actions before it shows the chart, which starts its calculation
        List<Object> export = new ArrayList<>();
        // An IterableAction holds several actions, whose names are collected to look for the
        // export entry.
        for (Action action : plugin.getActionsForPath(TreeUtils.getPath(isopleths.getTreeElement()), false)) {
            if (action instanceof IterableAction) {
                ((IterableAction) action).forEach(item -> export.add(item.getValue(Action.NAME)));
            }
        }
        assertTrue(export.contains(Translator.translate("export.file.postProcessor")), export.toString());
    }

    @Test
    void aSystemPageMarkedNotSelectableCannotBeSelectedButItsCharts() throws Exception {
        IPage layers = open1D("layers.w6p").getCases().get(0).getPages().get(1);
        TreePath chart = TreeUtils.getPath(layers.getCharts().get(0).getTreeElement());
        SwingUtilities.invokeAndWait(() -> {
            // The chart is selected first, and the following attempt to select the page must leave
            // the chart selected.
            MainPR.SYSTEM_TREE.setSelectionPath(chart);
            MainPR.SYSTEM_TREE.setSelectionPath(TreeUtils.getPath(layers.getTreeElement()));
        });
        assertEquals(chart, MainPR.SYSTEM_TREE.getSelectionPath());
    }

    @Test
    void systemChartOfA2DFileIsBuiltWithoutCalculationAndCalculatesWhenShown() throws Exception {
        IWufiData data = wfd();
        // Called on the test thread, not on the event thread.
        plugin.coreEvent(CoreEvent.FileOpened, data);
        // the tree takes the file's root on the event thread
        SwingUtilities.invokeAndWait(() -> {
        });

        TreeNode systemRoot = (TreeNode) MainPR.SYSTEM_TREE_MODEL.getRoot();
        IRoot root = (IRoot) ((ITreeElement) systemRoot.getChildAt(systemRoot.getChildCount() - 1)).getDefaultValue();
        IChart chart = root.getPages().get(0).getCharts().get(0);
        // the chart is built on the opening thread, so no calculation may add points meanwhile
        assertNull(chart.getSeries().get(0).getCalculation());

        // Set before the chart is shown, so the plugin finds this file current when
        // getComponentForPath starts the calculation.
        isUser = false;
        current = data;
        SwingUtilities.invokeAndWait(() -> assertNotNull(plugin.getComponentForPath(TreeUtils.getPath(chart.getTreeElement()))));
        await(chart);
        assertEquals(4, chart.getSeries().get(0).getDataset().getItemCount(0));
    }

    @Test
    void aSeriesMovedToTheFrontOfAChartLeavesTheSeriesThereInThePlot() throws Exception {
        IWufiData data = wfd();
        IChart first = chart(data, new Selection(1, 1, 1, 1), options("types.t2.name", data));
        IChart second = chart(data, new Selection(2, 1, 2, 1), options("types.t2.name", data));
        ISeries kept = first.getSeries().get(0);
        ISeries moved = second.getSeries().get(0);
        // as a drop in the chart tree moves it
        SwingUtilities.invokeAndWait(() -> {
            // The series is taken from the second chart before it is put at index 0 of the first.
            users.removeSeries(moved, second);
            first.addSeries(0, moved);
        });
        XYPlot plot = first.getChart().getXYPlot();
        assertEquals(List.of(moved, kept), first.getSeries());
        // The plot's dataset indices follow the series order: the moved series at 0 and the kept
        // one at 1, which also has a renderer.
        assertSame(moved.getDataset(), plot.getDataset(0));
        assertSame(kept.getDataset(), plot.getDataset(1));
        assertNotNull(plot.getRenderer(1));
    }

    @Test
    void deletingAChartSelectsTheNextOneAndTheLastChartTakesItsPage() throws Exception {
        IWufiData data = wfd();
        IChart first = chart(data, new Selection(1, 1, 1, 1), options("types.t2.name", data));
        IPage page = (IPage) TreeUtils.getParent(first);
        IChart[] added = new IChart[1];
        SwingUtilities.invokeAndWait(() -> {
            added[0] = users.createChart(page, "second", data, Set.of(new Selection(2, 1, 2, 1)), options("types.t2.name", data), true);
            page.addChart(added[0]);
        });
        IChart second = added[0];
        await(second);
        List<Object> selections = new ArrayList<>();
        // Records the value handed with each TreeElementDeleted event, the tree path to select
        // after a deletion.
        plugin.addPluginEventListener((event, value) -> {
            if (event == PluginEvent.TreeElementDeleted) {
                selections.add(value);
            }
        });

        delete(first);
        assertEquals(List.of(second), page.getCharts());
        // The path handed with the first deletion leads to the second chart, the next one in the
        // page.
        assertEquals(second, TreeUtils.getExpandable((TreePath) selections.get(0)));

        delete(second);
        // Deleting the last chart also removes its page from the manager and leaves the chart
        // without series.
        assertFalse(users.getPages().contains(page));
        assertTrue(second.getSeries().isEmpty());
    }

    /**
     * Finds the action named by the translation of "delete" among those for the chart's path and
     * runs it on the event thread. If no such action exists, the test fails.
     */
    private static void delete(IChart chart) throws Exception {
        TreePath path = TreeUtils.getPath(chart.getTreeElement());
        for (Action action : plugin.getActionsForPath(path, true)) {
            if (Translator.translate("delete").equals(action.getValue(Action.NAME))) {
                SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
                return;
            }
        }
        throw new AssertionError("no delete action");
    }
}
