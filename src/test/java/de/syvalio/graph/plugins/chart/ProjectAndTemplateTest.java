/*
 * Integration tests that save and reopen projects and apply templates through MainDK, using one
 * real GraphicApplication for the whole class with the chart and isoline plugins registered on the
 * event thread. The static fields hold state that every test shares. The errors list collects
 * whatever the application reports through its callback, and each test starts from a closed
 * project and ends by asserting that list is empty. The project helper opens a result file, then
 * adds a temperature chart and template isolines on it. The userTree helper waits for pending
 * calculations and renders the user tree and chart pages as a string, and tests compare that
 * string before and after a save, reopen or template load.
 */
package de.syvalio.graph.plugins.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.typesafe.config.ConfigFactory;

import de.syvalio.graph.main.MainGraphic;
import de.syvalio.graph.main.core.GraphicApplication;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.TestFiles;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.WufiNoFile;
import de.syvalio.graph.main.gui.main.dk.MainConsumer;
import de.syvalio.graph.main.gui.main.dk.MainDK;
import de.syvalio.graph.main.gui.main.dk.MainMessages;
import de.syvalio.graph.main.gui.main.pr.MainPR;
import de.syvalio.graph.main.plugins.IPluginApplication;
import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.main.plugins.dt.PluginEvent;
import de.syvalio.graph.main.util.guiutil.statusbar.StatusBar;
import de.syvalio.graph.main.util.guiutil.tree.TreeUtils;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.chart.core.chart.IRoot;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.graph.plugins.isoline.ISOLinePlugin;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.gui.translation.Translator;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Projects (.w2g) and templates (.w2t) through MainDK, with the chart and isoline plugins joined as
 * MainGraphic joins them; needs a display.
 */
class ProjectAndTemplateTest {

    /**
     * Receives every error the application passes to the callback given at construction; a
     * copy-on-write list accepts adds from any thread while the test thread reads it.
     */
    private static final List<Throwable> errors = new CopyOnWriteArrayList<>();
    private static GraphicApplication appl;
    private static MainDK dk;
    private static ChartPlugin chartPlugin;

    /**
     * JUnit gives each test a fresh temporary directory, so result files, projects and templates
     * written by one test never meet those of another.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        // A failed assumption aborts the whole class instead of failing it, because the Swing
        // trees and the status bar need a display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        TestFiles.isolateUserHome();
        Translator.initTranslator("de.syvalio.graph.main.core.translation.WufiGraph", Locale.ENGLISH);
        // The list's add method becomes the application's error sink; noErrors checks the list
        // after every test.
        appl = new GraphicApplication(errors::add);
        dk = new MainDK(appl);
        // Plugin objects and the status bar are built on the event thread, and invokeAndWait
        // blocks until they are registered and the config is loaded, so the first test sees a
        // complete application.
        SwingUtilities.invokeAndWait(() -> {
            StatusBar statusBar = new StatusBar("", 1000);
            dk.setStatusBar(statusBar);
            IPluginApplication pappl = appl.getPluginApplication(statusBar);
            chartPlugin = new ChartPlugin(pappl);
            appl.registerPlugin(chartPlugin);
            appl.registerPlugin(new ISOLinePlugin(pappl));
            appl.loadConfig(ConfigFactory.load());
        });
    }

    @BeforeEach
    void emptyProject() {
        // Closing may leave a pending "save changes?" question, which withoutSaving answers with
        // No; errors are then cleared so leftovers from closing the previous test's project don't
        // fail this one.
        dk.closeProject();
        withoutSaving();
        errors.clear();
    }

    /** What the main window does when the user answers No to saving the changed project. */
    private static void withoutSaving() {
        // When no consumer is pending for SaveProjectAndConsume, getConsumer yields null and the
        // Optional makes this a no-op.
        Optional.ofNullable(dk.getConsumer(MainMessages.SaveProjectAndConsume)).ifPresent(MainConsumer::accept);
    }

    @AfterEach
    void noErrors() {
        // Comparing against an empty list prints the collected throwables in the failure message.
        assertEquals(List.of(), errors);
    }

    /** Opens a result file with a temperature chart and isolines in the user tree. */
    private IWufiData project(File file) throws Exception {
        dk.addFile(file);
        IWufiData data = dk.getCurrentData();
        IType type = chartPlugin.config.getTypeForString("types.t2.name");
        // The series defaults come first and the type's own options are put over them, so on a
        // shared key the type wins.
        Map<String, Object> options = DefaultSettings.defaultSeries();
        options.putAll(type.getOptions());
        // as the options table of the grid selection hands them over
        options.replaceAll((k, v) -> v instanceof String ? Translator.translate((String) v) : v);
        // Fixed x axis and the whole calculated period of the file, taken from its calc info, so
        // the chart covers all of the data.
        options.put("xaxis", "x");
        options.put("startdate", data.getCalcInfo().getStartDate());
        options.put("enddate", data.getCalcInfo().getEndDate());
        options.put("type", type);
        options.put("module", type.getModule());
        SwingUtilities.invokeAndWait(() -> {
            // Page and chart are created on the event thread; the chart plots the given data with
            // one grid selection and the options built above.
            IPage page = chartPlugin.factory.getChartManager().createPage(null, true, data.getDataLocation());
            page.addChart(chartPlugin.factory.getChartManager().createChart(page, "chart", data, Set.of(new Selection(1, 0, 1, 1)), options, true));
        });
        // the isolines come in as the isoline section of a template does
        Path isolines = Files.writeString(dir.resolve("isolines.w2t"), "<wufi-graph-template><isoline version=\"1\"><isocollection>"
                + "<options module=\"ISOLine\" restype=\"ksTeta\" title=\"Isolines\" type=\"type.isoline.name\" contlevels=\"2\""
                + " drawgrid=\"true\" color.start=\"-16776961\" color.end=\"-65536\" xaxis=\"x\" yaxis=\"y\" averageMode=\"NONE\""
                + " windowSize=\"730\" limitingFunction=\"NONE\" date=\"" + data.getCalcInfo().getEndDate().getTime() + "\"/>"
                + "<positions><point xstart=\"0\" xend=\"2\" ystart=\"0\" yend=\"1\"/></positions>"
                + "<colors><properties class=\"integer\" nx=\"2\" ny=\"1\"/><row><col>-16776961</col></row><row><col>-65536</col></row></colors>"
                + "<dx minValue=\"200.0\"><properties class=\"float\" nx=\"2\" ny=\"1\"/><row><col>200.5</col></row><row><col>201.5</col></row></dx>"
                + "</isocollection></isoline></wufi-graph-template>");
        // The template written above carries only an isoline section, so applying it to this data
        // adds one isoline collection whose dx values are 200.5 and 201.5.
        appl.getTemplateManager().applyTemplate(isolines.toString(), null, data);
        return data;
    }

    /** The user tree with every series' points and every isoline's levels, once calculated. */
    private static String userTree() throws Exception {
        // An empty task on the event thread returns only after every event queued before it has
        // run, so tree changes posted earlier are in place before the tree is read.
        SwingUtilities.invokeAndWait(() -> {
        });
        StringBuilder sb = new StringBuilder();
        // the user tree is shared by every plugin of the process; the isolines are those on this project's data
        TreeNode root = (TreeNode) MainPR.USER_TREE_MODEL.getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            Expandable element = ((ITreeElement) root.getChildAt(i)).getDefaultValue();
            // Only collections whose data is among the currently open files are listed, which
            // filters out nodes from closed projects that are still in the shared tree.
            if (element instanceof IIsoLineCollection && appl.getFileManager().getFiles().contains(((IIsoLineCollection) element).getData())) {
                IIsoLineCollection isolines = (IIsoLineCollection) element;
                // For example, the isolines from project() on a.wfd render as "Isolines
                // a.wfd[200.5, 201.5]".
                sb.append(element.getName()).append(' ').append(isolines.getData().getFile().getName()).append(Arrays.toString(isolines.getDx())).append('\n');
            }
        }
        for (IPage page : chartPlugin.factory.getChartManager().getPages()) {
            sb.append(page.getName());
            for (IChart chart : page.getCharts()) {
                sb.append(" / ").append(chart.getName());
                for (ISeries series : chart.getSeries()) {
                    if (series.getCalculation() != null) {
                        // Waits up to 20 seconds for the series calculation and throws a
                        // TimeoutException past that; the following empty event-thread task lets
                        // the finished result reach the dataset before it is read.
                        series.getCalculation().get(20, TimeUnit.SECONDS);
                        SwingUtilities.invokeAndWait(() -> {
                        });
                    }
                    sb.append(" / ").append(series.getName()).append(' ').append(series.getData().getFile().getName());
                    // Writes each point of the first dataset series as x=y, so the string changes
                    // whenever a reload changes the calculated values, not just the names.
                    for (int k = 0; k < series.getDataset().getItemCount(0); k++) {
                        sb.append(' ').append(series.getDataset().getXValue(0, k)).append('=').append(series.getDataset().getYValue(0, k));
                    }
                }
            }
            // One line per page, holding its charts and their series.
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Writes a synthetic result file with the given block count; the parent directories are
     * created first so names such as "results/c.wfd" work.
     */
    private File wfd(String name, int steps) throws Exception {
        TestFiles.Wfd wfd = new TestFiles.Wfd();
        wfd.blocks = steps;
        Files.createDirectories(dir.resolve(name).getParent());
        return wfd.write(dir.resolve(name)).toFile();
    }

    @Test
    void projectOpensAgainWithTheSameChartsAndIsolines() throws Exception {
        project(wfd("a.wfd", 6));
        String saved = userTree();
        File file = dir.resolve("p.w2g").toFile();
        // The default locale is saved here and restored in finally, so the German setting cannot
        // leak into later tests even if saving or opening throws.
        Locale locale = Locale.getDefault();
        // numbers are written and read back the same whatever the language
        Locale.setDefault(Locale.GERMANY);
        try {
            dk.saveProject(file);
            dk.closeProject();
            withoutSaving();
            // After closing, neither isolines nor pages remain, so the tree renders as the empty
            // string.
            assertEquals("", userTree());
            dk.openProject(file);
            withoutSaving();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(saved, userTree());
        // The isolines line comes first because the loop over the user tree runs before the loop
        // over the pages.
        assertTrue(saved.startsWith("Isolines a.wfd[200.5, 201.5]"), saved);
        // Freshly opened, the project must not count as changed.
        assertFalse(dk.hasProjectChanged());
        // the system page of the file, which shows its chart when selected, comes back selectable
        TreeNode systemRoot = (TreeNode) MainPR.SYSTEM_TREE_MODEL.getRoot();
        // Takes the first child of the last root in the system tree and expects it to accept the
        // selection.
        TreePath page = TreeUtils.getPath(((ITreeElement) systemRoot.getChildAt(systemRoot.getChildCount() - 1).getChildAt(0)));
        SwingUtilities.invokeAndWait(() -> MainPR.SYSTEM_TREE.setSelectionPath(page));
        assertEquals(page, MainPR.SYSTEM_TREE.getSelectionPath());
    }

    @Test
    void projectWhoseResultFileIsGoneOpensWithThePlaceholder() throws Exception {
        project(wfd("a.wfd", 6));
        File result = wfd("results/c.wfd", 6);
        project(result);
        String saved = userTree();
        File file = dir.resolve("p.w2g").toFile();
        dk.saveProject(file);
        dk.closeProject();
        withoutSaving();
        // Moving c.wfd away leaves the project pointing at a path that no longer exists.
        File moved = Files.move(result.toPath(), Files.createDirectories(dir.resolve("moved")).resolve("c.wfd")).toFile();

        dk.openProject(file);
        // a calculation still running from before may have marked the closed project as changed
        withoutSaving();
        // the placeholder stands for the gone file, the other file keeps its own data
        IWufiData placeholder = appl.getFileManager().getFiles().stream().filter(WufiNoFile.class::isInstance).findFirst().orElseThrow();
        assertEquals(result, placeholder.getFile());
        // The placeholder keeps the saved charts and isolines, so the rendered tree matches the
        // one from before saving.
        assertEquals(saved, userTree());
        // the file the user picks when asked for the missing one
        assertTrue(dk.changeFile(placeholder.getDataLocation(), moved));
        assertFalse(appl.getFileManager().getFiles().stream().anyMatch(WufiNoFile.class::isInstance));
    }

    @Test
    void isolinesComeBackOnTheirFileWhenAnotherFolderHoldsOneOfTheSameName() throws Exception {
        project(wfd("a.wfd", 6));
        // the isolines of the project are those of the file opened last
        File other = wfd("results/a.wfd", 6);
        project(other);
        File file = dir.resolve("p.w2g").toFile();
        dk.saveProject(file);
        dk.closeProject();
        withoutSaving();
        dk.openProject(file);
        withoutSaving();
        // waits until the loaded project has been calculated
        userTree();
        List<File> isolineFiles = new ArrayList<>();
        TreeNode root = (TreeNode) MainPR.USER_TREE_MODEL.getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            Expandable element = ((ITreeElement) root.getChildAt(i)).getDefaultValue();
            if (element instanceof IIsoLineCollection && appl.getFileManager().getFiles().contains(((IIsoLineCollection) element).getData())) {
                isolineFiles.add(((IIsoLineCollection) element).getData().getFile());
            }
        }
        // the closed project's node may still be on its way out of the shared tree
        assertEquals(Set.of(other), Set.copyOf(isolineFiles));
    }

    @Test
    void projectOpenedFromAnotherFolderTakesItsGoneFileBackAndClosesTheOther() throws Exception {
        File a = wfd("data/a.wfd", 6);
        // as given on the command line, relative to the working directory
        project(Paths.get("").toAbsolutePath().relativize(a.toPath()).toFile());
        File b = wfd("data/b.wfd", 6);
        project(b);
        String saved = userTree();
        File file = dir.resolve("data/p.w2g").toFile();
        dk.saveProject(file);
        dk.closeProject();
        withoutSaving();
        Path moved = Files.createDirectories(dir.resolve("moved"));
        // Project and a.wfd are copied side by side into another folder, and b.wfd is moved
        // elsewhere, so on opening only b is missing.
        Files.copy(file.toPath(), moved.resolve("p.w2g"));
        Files.copy(a.toPath(), moved.resolve("a.wfd"));
        File away = Files.move(b.toPath(), Files.createDirectories(dir.resolve("away")).resolve("b.wfd")).toFile();

        dk.openProject(moved.resolve("p.w2g").toFile());
        withoutSaving();
        // the roots of the system tree, which the user double-clicks and closes
        TreeNode systemRoot = (TreeNode) MainPR.SYSTEM_TREE_MODEL.getRoot();
        IRoot rootA = null;
        IRoot rootB = null;
        // The roots are split by file name, and any root not named a.wfd counts as b.
        for (int i = 0; i < systemRoot.getChildCount(); i++) {
            IRoot root = (IRoot) ((ITreeElement) systemRoot.getChildAt(i)).getDefaultValue();
            if (root.getDataLocation().getFile().getName().equals("a.wfd")) {
                rootA = root;
            } else {
                rootB = root;
            }
        }
        // b's root is pointed at its new place; after that no placeholder may remain and the
        // charts must match the saved ones.
        assertTrue(dk.changeFile(rootB.getDataLocation(), away));
        assertFalse(appl.getFileManager().getFiles().stream().anyMatch(WufiNoFile.class::isInstance));
        assertEquals(saved, userTree());
        // the right-click selects the root before its menu closes the file
        TreePath pathA = TreeUtils.getPath(rootA.getTreeElement());
        // The file and tree selection are set before the close event, in the order a right-click
        // followed by the menu command produces them.
        dk.setSelectedFile(rootA.getDataLocation());
        dk.setTreeSelection(pathA);
        dk.pluginEvent(PluginEvent.CloseFile, rootA);
        // Closing a must leave only the relocated b open.
        assertEquals(List.of(away), appl.getFileManager().getFiles().stream().map(IWufiData::getFile).toList());
    }

    @Test
    void bigEndianResultFileClosesWithTheProgram() throws Exception {
        TestFiles.Wfd wfd = new TestFiles.Wfd();
        wfd.order = ByteOrder.BIG_ENDIAN;
        // The same writer is used twice, giving two big-endian files; closeFile must close one of
        // them, and closeProject the other.
        dk.addFile(wfd.write(dir.resolve("be.wfd")).toFile());
        dk.addFile(wfd.write(dir.resolve("be2.wfd")).toFile());
        dk.closeFile();
        assertEquals(1, appl.getFileManager().getFiles().size());
        dk.closeProject();
        withoutSaving();
        assertTrue(appl.getFileManager().getFiles().isEmpty());
    }

    @Test
    void namedCaseOfA1DProjectOpensAlone() throws Exception {
        Path wall = TestFiles.writeW6p(dir.resolve("named.w6p"), "Wall", new TestFiles.Case1D("A"), new TestFiles.Case1D("B"));
        // -w file --name case
        dk.openWufiProjectFile(wall.toFile(), "B");
        assertEquals(List.of("B"), dk.getFiles().stream().map(data -> data.getCaseNames(0)).toList());
    }

    @Test
    void missingCaseOfA1DProjectOpensWithTheDataOfTheProject() throws Exception {
        Path wall = TestFiles.writeW6p(dir.resolve("wall.w6p"), "Wall", new TestFiles.Case1D("A"), new TestFiles.Case1D("B"));
        dk.addFile(wall.toFile());
        File file = dir.resolve("p.w2g").toFile();
        dk.saveProject(file);
        dk.closeProject();
        withoutSaving();
        // The project file is rewritten with case A only, so the saved case B can no longer be
        // found.
        TestFiles.writeW6p(wall, "Wall", new TestFiles.Case1D("A"));

        dk.openProject(file);
        withoutSaving();
        // Nothing is loaded until the case question is answered.
        assertTrue(appl.getFileManager().getFiles().isEmpty());
        // the user answers yes to going on with the data of the project
        dk.getConsumer(MainMessages.CaseExceptionAndConsume).accept();
        assertEquals(2, appl.getFileManager().getFiles().stream().filter(WufiNoFile.class::isInstance).count());
    }

    @Test
    void templateOfOneFileMakesTheSameChartsOnAnotherFile() throws Exception {
        project(wfd("a.wfd", 6));
        String charts = userTree();
        String template = dir.resolve("t.w2t").toString();
        appl.getTemplateManager().saveTemplate(null, template);

        // The template saved from the 6-block a.wfd is loaded onto a new 9-block b.wfd, and the
        // result must equal the earlier rendering with only the file name swapped.
        dk.loadTemplate(template, wfd("b.wfd", 9), null);
        withoutSaving();
        assertEquals(charts.replace("a.wfd", "b.wfd"), userTree());
    }

    @Test
    void templateDatesOutsideTheNewDataGiveWayToItsPeriod() throws Exception {
        project(wfd("a.wfd", 6));
        String template = dir.resolve("t.w2t").toString();
        appl.getTemplateManager().saveTemplate(null, template);
        TestFiles.Wfd later = new TestFiles.Wfd();
        // A later start date puts the template's saved dates outside the new file, and the series
        // must then hold one point per block of that file.
        later.start = "01.02.2021_00.00";

        dk.loadTemplate(template, later.write(dir.resolve("b.wfd")).toFile(), null);
        withoutSaving();
        userTree();
        ISeries series = chartPlugin.factory.getChartManager().getPages().get(0).getCharts().get(0).getSeries().get(0);
        assertEquals(later.blocks, series.getDataset().getItemCount(0));
    }

    @Test
    void silentTemplateRunWritesTheExportFile() throws Exception {
        project(wfd("a.wfd", 6));
        IChart chart = chartPlugin.factory.getChartManager().getPages().get(0).getCharts().get(0);
        Path template = dir.resolve("t.w2t");
        // The map ties the chart's tree path to the export name out.txt, so the template carries
        // an export.
        appl.getTemplateManager().saveTemplate(Map.of(TreeUtils.getPath(chart.getTreeElement()), "out.txt"), template.toString());
        File result = wfd("b.wfd", 9);

        // The child process runs the same Java with its own home folder and the test classpath;
        // Maven Surefire's property is preferred, with java.class.path as the fallback.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + Files.createDirectories(dir.resolve("home")), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                MainGraphic.class.getName(), "--nomutex", "-s", "-t", template.toString(), "-f", result.toString()));
        // Output is discarded so that a full pipe cannot block the child.
        Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            Optional<Path> export = Optional.empty();
            // Polls every 200 ms, at most 600 times, which is about two minutes, until an export
            // larger than 200 bytes shows up in the temp folder.
            for (int i = 0; i < 600 && export.isEmpty(); i++) {
                Thread.sleep(200);
                try (Stream<Path> files = Files.list(dir)) {
                    // out_<date>.txt, once the data rows are in
                    export = files.filter(f -> f.getFileName().toString().startsWith("out_"))
                            .filter(f -> f.toFile().length() > 200).findFirst();
                }
            }
            assertNotNull(export.orElse(null));
            // The export must hold exactly 1 + 6 = 7 lines.
            assertEquals(1 + 6, Files.readAllLines(export.get()).size());
        } finally {
            // The child is killed in every outcome, so a silent run that keeps going cannot
            // outlive the test.
            process.destroyForcibly();
        }
    }
}
