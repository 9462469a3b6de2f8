/*
 * Takes a 4-level collection from the isoline collection test and opens the options presenter on
 * it. It edits the first row of the level table directly and presses apply. It then checks that
 * the new value and colour reach the collection and each recomputed line.
 */
package de.syvalio.graph.plugins.isoline.gui.isooptions.pr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLine;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.isoline.et.IsoLineCollectionTest;
import de.syvalio.graph.plugins.isoline.gui.isooptions.dk.IsoOptionsDk;
import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IsoOptionsPrTest {

    @TempDir
    Path dir;

    @Test
    void appliedLevelAndColourReachTheCollectionAndItsLines() throws Exception {
        IIsoLineCollection collection = IsoLineCollectionTest.collection(IsoLineCollectionTest.open(dir), 4);
        IsoOptionsPr pr = new IsoOptionsPr(new IsoOptionsDk(collection));
        JTable table = find(pr, JTable.class, null);
        float[] dx = collection.getDx();
        // Moves the first level halfway to the second; for example, 35.5375 and 36.6125 give
        // 36.075.
        dx[0] = (dx[0] + dx[1]) / 2;

        // value and colour columns of the first level, as the cell editors commit them
        table.setValueAt(dx[0], 0, 2);
        table.setValueAt(Color.GREEN, 0, 3);
        // Row 1, column 1 follows the edited value, so the table ties each level's lower bound to
        // the previous level.
        assertEquals(dx[0], (Float) table.getValueAt(1, 1), "lower bound of the next level");
        find(pr, AbstractButton.class, Translator.translate("button.apply")).doClick();

        // Apply recomputes the lines on the filter's thread, hence the wait for all four.
        IsoLineCollectionTest.awaitLines(collection, 4);
        assertArrayEquals(dx, collection.getDx());
        assertEquals(Color.GREEN, collection.getColors()[0]);
        for (IIsoLine line : collection.getIsoLines()) {
            assertEquals(dx[line.getLevel()], line.getZValue());
            assertEquals(collection.getColors()[line.getLevel()], line.getColor());
        }
    }

    /**
     * Unlike the search in the grid line test, there is no isShowing check, as the presenter is
     * never put on screen here.
     */
    private static <T extends Component> T find(Container parent, Class<T> type, String text) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
