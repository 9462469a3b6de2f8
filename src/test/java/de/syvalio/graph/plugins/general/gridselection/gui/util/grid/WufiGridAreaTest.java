/*
 * Tests the grid selection window as the isoline plugin opens it, driven by synthetic mouse events
 * and button clicks on the event thread. Each test builds a `GridSelection` on the event thread
 * and records its observer messages. `drag` waits until the grid area has laid out the target
 * cell, then presses, drags and releases between cell centres. After OK, the tests check the
 * message list, the selected positions, the options and the data. `close` disposes every window
 * after each test. `onEdt` and `find` read components on the event thread and search only showing
 * components.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.TestFiles;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.factory.WufiDataFactory;
import de.syvalio.graph.main.core.data.uc.FileManager;
import de.syvalio.graph.plugins.general.gridselection.GridMessages;
import de.syvalio.graph.plugins.general.gridselection.GridSelection;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.OptionsTable;
import de.syvalio.graph.plugins.isoline.core.grid.uc.IsoLineGridSelectionData;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.isoline.core.isoline.et.IsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.isoline.et.IsoLineCollectionTest;
import de.syvalio.graph.plugins.isoline.core.pluginactions.uc.ConfigurableIsoLine;
import de.syvalio.gui.translation.Translator;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The area selection of the grid selection window as the isoline plugin opens it; needs a display.
 */
class WufiGridAreaTest {

    @TempDir
    Path dir;

    /**
     * Each argument the selection notifies is recorded; a successful OK should yield exactly one
     * CREATE.
     */
    private final List<Object> messages = new ArrayList<>();
    /**
     * A field rather than a local, because it is assigned inside an event-thread lambda.
     */
    private GridSelection selection;

    @AfterEach
    void close() throws Exception {
        // Disposes all open windows on the event thread, so later searches of
        // `Window.getWindows()` see no windows left over from this test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    void draggedAreaSelectsTheCellsInsideIt() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        IWufiData data = IsoLineCollectionTest.open(dir);
        IsoLineGridSelectionData selectionData = new IsoLineGridSelectionData();
        SwingUtilities.invokeAndWait(() -> {
            // The error handler throws, so any reported error fails the test.
            selection = new GridSelection(new FileManager(new WufiDataFactory()), selectionData, e -> { throw new AssertionError(e); },
                    new ConfigurableIsoLine().getGridConfiguration());
            selection.addObserver((o, arg) -> messages.add(arg));
            selection.displayGraphicCreate(selectionData.getTypes().get(0), data, true);
        });
        // Dragging from cell (1,1) to (3,2) should select x 1 to 3 and y 1 to 2, six cells.
        drag(1, 1, 3, 2);
        SwingUtilities.invokeAndWait(() -> {
            OptionsTable options = find(Window.getWindows(), OptionsTable.class);
            for (int row = 0; row < options.getRowCount(); row++) {
                // The option row is found by its translated label in column 0, and the value is
                // set in column 1.
                if (Translator.translate("options.restype").equals(options.getValueAt(row, 0))) {
                    options.setValueAt(OneArrayResults.ksTeta, row, 1);
                }
            }
            find(Window.getWindows(), AbstractButton.class, Translator.translate("button.ok")).doClick();
        });

        assertEquals(List.of(GridMessages.CREATE), messages);
        // Each Selection rectangle is expanded, inclusive, into "x,y" strings, so the check does
        // not depend on how the positions are split into rectangles. For example, (1,1)-(3,2)
        // gives six strings.
        Set<String> cells = new TreeSet<>();
        for (Selection s : selection.getPositions()) {
            for (int x = s.getXstart(); x <= s.getXend(); x++) {
                for (int y = s.getYstart(); y <= s.getYend(); y++) {
                    cells.add(x + "," + y);
                }
            }
        }
        assertEquals(Set.of("1,1", "2,1", "3,1", "1,2", "2,2", "3,2"), cells);
        assertEquals(OneArrayResults.ksTeta, selection.getOptions().get("restype"));
    }

    @Test
    void switchingTheFileOfADiagramInItsOptionsMovesItsDateIntoTheNewFilesPeriod() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        FileManager files = new FileManager(new WufiDataFactory());
        IWufiData a = file(files, "a.wfd", "01.01.2020_12.00");
        // A second file starting a year later, so its end date differs from that of `a`.
        IWufiData b = file(files, "b.wfd", "01.01.2021_12.00");
        IsoLineGridSelectionData selectionData = new IsoLineGridSelectionData();
        IType type = selectionData.getTypes().get(0);
        // the options of an isoline diagram on a, as Isoline > Options hands them over
        Map<String, Object> options = new HashMap<>();
        options.put("restype", OneArrayResults.ksTeta);
        options.put("date", a.getCalcInfo().getEndDate());
        options.put("title", "iso");
        options.put("contlevels", 2);
        options.put("module", type.getModule());
        SwingUtilities.invokeAndWait(() -> {
            selection = new GridSelection(files, selectionData, e -> { throw new AssertionError(e); },
                    new ConfigurableIsoLine().getGridConfiguration());
            selection.addObserver((o, arg) -> messages.add(arg));
            // Opens the window with existing options and positions, as for editing a diagram on
            // `a`.
            selection.displayGraphicCreate(type, a, options, Set.of(new Selection(0, 0, 4, 3)), true);
        });
        SwingUtilities.invokeAndWait(() -> {
            @SuppressWarnings("unchecked")
            JComboBox<IWufiData> box = find(Window.getWindows(), JComboBox.class);
            box.setSelectedItem(b);
        });
        drag(0, 0, 4, 3);
        SwingUtilities.invokeAndWait(() -> find(Window.getWindows(), AbstractButton.class, Translator.translate("button.ok")).doClick());

        assertEquals(List.of(GridMessages.CREATE), messages);
        assertEquals(b, selection.getData());
        // The date moved from `a`'s end date to `b`'s.
        assertEquals(b.getCalcInfo().getEndDate(), selection.getOptions().get("date"));
        // Computing isolines on `b` with the resulting positions and options must succeed; the
        // handler throws on any error.
        IsoLineCollectionTest.awaitLines(new IsoLineCollection(b, selection.getPositions(), selection.getOptions(),
                e -> { throw new AssertionError(e); }), 2);
    }

    private IWufiData file(FileManager files, String name, String start) throws Exception {
        // Same generated file for both; only the start differs.
        TestFiles.Wfd wfd = IsoLineCollectionTest.wfd();
        wfd.start = start;
        return files.addFile(wfd.write(dir.resolve(name)).toFile()).get(0);
    }

    /** Drags from the centre of one cell to the centre of another, once the area is laid out. */
    private static void drag(int x1, int y1, int x2, int y2) throws Exception {
        WufiGridArea area = onEdt(() -> find(Window.getWindows(), WufiGridArea.class));
        // Polls up to 100 times, 50 ms apart (about 5 s): each round queues a repaint and waits
        // until the target cell's rectangle exists. If it never appears, `centre` fails with a
        // NullPointerException.
        for (int i = 0; i < 100 && onEdt(() -> area.rec[x2][y2]) == null; i++) {
            SwingUtilities.invokeLater(area::repaint);
            Thread.sleep(50);
        }
        // Press, drag and release run in one event-thread task, so no other event falls between
        // them.
        SwingUtilities.invokeAndWait(() -> {
            mouse(area, MouseEvent.MOUSE_PRESSED, centre(area, x1, y1), MouseEvent.BUTTON1);
            mouse(area, MouseEvent.MOUSE_DRAGGED, centre(area, x2, y2), MouseEvent.NOBUTTON);
            mouse(area, MouseEvent.MOUSE_RELEASED, centre(area, x2, y2), MouseEvent.BUTTON1);
        });
    }

    private static Point centre(WufiGridArea area, int x, int y) {
        // The int cast truncates, e.g. a centre of 12.5 becomes 12.
        return new Point((int) area.rec[x][y].getCenterX(), (int) area.rec[x][y].getCenterY());
    }

    private static void mouse(Component c, int id, Point p, int button) {
        // `dispatchEvent` delivers synchronously to the area's listeners. Every event carries the
        // button-1-down modifier, click count 1 and no popup trigger.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, button));
    }

    private static <T> T onEdt(java.util.concurrent.Callable<T> call) throws Exception {
        // A one-element array carries the result out of the Runnable.
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                // The Runnable cannot throw checked exceptions, so they are wrapped;
                // `invokeAndWait` then rethrows them as an InvocationTargetException.
                throw new IllegalStateException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    private static <T extends Component> T find(Component[] components, Class<T> type) {
        // A null text accepts a component of any text.
        return find(components, type, null);
    }

    private static <T extends Component> T find(Component[] components, Class<T> type, String text) {
        for (Component c : components) {
            // Only showing components match, so hidden windows are skipped. A non-null text casts
            // to AbstractButton, so it must only be used with button types.
            if (type.isInstance(c) && c.isShowing() && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find(((Container) c).getComponents(), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing matches; callers then fail on first use.
        return null;
    }
}
