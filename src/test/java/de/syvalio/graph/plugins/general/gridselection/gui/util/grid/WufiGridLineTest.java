/*
 * Builds a small result file with a ring of empty cells and opens the grid selection window for it
 * through the chart plugin's configuration and factory. It then clicks two corners of the window's
 * line view with mouse events dispatched on the Swing event thread. Finally it checks the
 * observer's messages, the stored selection, and that the grid's relative Y layout is unchanged;
 * every window is disposed after each test.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.grid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.typesafe.config.ConfigFactory;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.TestFiles;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.factory.WufiDataFactory;
import de.syvalio.graph.main.core.data.uc.FileManager;
import de.syvalio.graph.plugins.chart.core.ChartCoreFactory;
import de.syvalio.graph.plugins.chart.core.pluginactions.uc.ConfigurableChart;
import de.syvalio.graph.plugins.general.gridselection.GridMessages;
import de.syvalio.graph.plugins.general.gridselection.GridSelection;
import de.syvalio.graph.plugins.general.gridselection.IGridSelectionData;
import de.syvalio.gui.translation.Translator;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The line selection of the grid selection window as the chart plugin opens it for a flux chart;
 * needs a display.
 */
class WufiGridLineTest {

    @TempDir
    Path dir;

    private final List<Object> messages = new ArrayList<>();
    /**
     * Assigned inside an invokeAndWait lambda, which cannot assign a local variable, so it has to
     * be a field.
     */
    private GridSelection selection;

    @AfterEach
    void close() throws Exception {
        // Disposes every window on the event thread, so that a later test's find, which takes the
        // first showing match in any window, cannot pick up a leftover dialog.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    void twoClickedCornersSelectTheLineBetweenThem() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // 4 x 3 material cells inside a ring of empty boundary cells, as in a 2D result
        TestFiles.Wfd wfd = new TestFiles.Wfd();
        wfd.x = new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f};
        wfd.y = new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f};
        // Six columns by five rows; indices 0 and 5 of the first dimension and 0 and 4 of the
        // second stay 0, forming the empty ring around material 1.
        wfd.material = new short[6][5];
        for (int i = 1; i <= 4; i++) {
            for (int j = 1; j <= 3; j++) {
                wfd.material[i][j] = 1;
            }
        }
        FileManager files = new FileManager(new WufiDataFactory());
        IWufiData data = files.addFile(wfd.write(dir.resolve("line.wfd")).toFile()).get(0);
        // Cloned so that the final comparison still holds the values read before the window
        // opened, should the view change the array in place.
        float[] layoutY = data.getGrid().getRelativeGridLayoutY().clone();
        ConfigurableChart config = new ConfigurableChart();
        config.computeConfig(ConfigFactory.load());
        // Both error handlers throw, so any error that the factory or the window reports fails the
        // test.
        IGridSelectionData selectionData = new ChartCoreFactory(e -> { throw new AssertionError(e); }, 10)
                .getGridSelectionData(config.getOptionorder(), config.getTypes());
        SwingUtilities.invokeAndWait(() -> {
            selection = new GridSelection(files, selectionData, e -> { throw new AssertionError(e); }, config.getGridConfiguration());
            selection.addObserver((o, arg) -> messages.add(arg));
            selection.displayGraphicCreate(config.getTypeForString("types.t8.name"), data, true);
        });
        WufiGridLine line = onEdt(() -> find(Window.getWindows(), WufiGridLine.class, null));
        // Polls until the view has filled edges[3][3], requesting a repaint each round: at most
        // 100 rounds of 50 ms, about 5 seconds, after which the clicks run regardless.
        for (int i = 0; i < 100 && onEdt(() -> line.edges[3][3]) == null; i++) {
            SwingUtilities.invokeLater(line::repaint);
            Thread.sleep(50);
        }

        // the corners (3, 0) and (3, 3) span the wall from its bottom to its top surface
        SwingUtilities.invokeAndWait(() -> {
            // Each click follows a move to the same corner, with a move over (2, 1) between the
            // two clicks.
            mouse(line, MouseEvent.MOUSE_MOVED, line.rec[3][0]);
            mouse(line, MouseEvent.MOUSE_CLICKED, line.rec[3][0]);
            mouse(line, MouseEvent.MOUSE_MOVED, line.rec[2][1]);
            mouse(line, MouseEvent.MOUSE_MOVED, line.rec[3][3]);
            mouse(line, MouseEvent.MOUSE_CLICKED, line.rec[3][3]);
            find(Window.getWindows(), AbstractButton.class, Translator.translate("button.ok")).doClick();
        });

        assertEquals(List.of(GridMessages.CREATE), messages);
        assertEquals(Set.of(new Selection(3, 0, 3, 3)), selection.getPositions());
        // the view draws the boundary rows thin without changing the layout the calculations read
        assertArrayEquals(layoutY, data.getGrid().getRelativeGridLayoutY());
    }

    /** An event at the corner that is the top left of the given cell rectangle. */
    private static void mouse(Component c, int id, Rectangle2D cell) {
        // Rounds the rectangle's top left corner to whole pixels, so an x of 12.6 becomes 13.
        int x = (int) Math.round(cell.getX());
        int y = (int) Math.round(cell.getY());
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Runs the callable with invokeAndWait and returns its result through a one-element array,
     * since the lambda cannot assign a local. A checked exception is wrapped in
     * IllegalStateException, which invokeAndWait rethrows inside an InvocationTargetException.
     */
    private static <T> T onEdt(java.util.concurrent.Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /**
     * Depth-first search that returns the first showing instance of type, or null. A non-null text
     * also requires the button label to equal it, so text may only be given for button types.
     */
    private static <T extends Component> T find(Component[] components, Class<T> type, String text) {
        for (Component c : components) {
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
        return null;
    }
}
