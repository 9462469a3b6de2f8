package de.syvalio.graph.main.core.data.dt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.TestFiles;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.factory.WufiDataFactory;
import de.syvalio.graph.main.core.data.uc.FileManager;

/** The WTA selection of the grid dialog, on 8 × 8 cells of 1 m with an empty outer ring. */
class GridTest {

    @TempDir
    Path dir;

    /** Each rectangle {xstart, ystart, xend, yend} is filled with the one material. */
    private IGrid grid(int[]... rectangles) throws Exception {
        TestFiles.Wfd wfd = new TestFiles.Wfd();
        wfd.x = new float[8];
        wfd.y = new float[8];
        wfd.material = new short[8][8];
        for (int i = 0; i < 8; i++) {
            wfd.x[i] = i + 1;
            wfd.y[i] = i + 1;
        }
        for (int[] r : rectangles) {
            for (int i = r[0]; i <= r[2]; i++) {
                for (int j = r[1]; j <= r[3]; j++) {
                    wfd.material[i][j] = 1;
                }
            }
        }
        return new FileManager(new WufiDataFactory()).addFile(wfd.write(dir.resolve("g.wfd")).toFile()).get(0).getGrid();
    }

    @Test
    void wtaSelectionIsCutBesideTheBorderingPartAndKeepsThePoint() throws Exception {
        // a step: the part at y = 4 borders the selection beyond its end
        assertEquals(new Selection(2, 5, 4, 5), grid(new int[] {2, 5, 5, 6}, new int[] {5, 4, 6, 4}).getWTASelection(new Point(3, 5), 1.0));
        // an upside-down L: the arm at y = 5..6 borders the selection above the point
        assertEquals(new Selection(2, 1, 2, 4), grid(new int[] {1, 1, 2, 6}, new int[] {3, 5, 6, 6}).getWTASelection(new Point(2, 2), 1.0));
    }
}
