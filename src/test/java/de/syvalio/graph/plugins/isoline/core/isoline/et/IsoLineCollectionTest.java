/*
 * Writes a 5 x 4 result file of one material and computes an isoline collection of its temperature
 * over the whole grid at the end date. It then checks the levels and the line positions against a
 * bilinear interpolation of the written values. The public static helpers give other tests the
 * same file and a collection with all its lines present. The filter adds lines on its own thread,
 * so each test polls for the expected count; the second test holds a worker with two latches while
 * it sets new colours.
 */
package de.syvalio.graph.plugins.isoline.core.isoline.et;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.TestFiles;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.factory.WufiDataFactory;
import de.syvalio.graph.main.core.data.uc.FileManager;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLine;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.util.Utils;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class IsoLineCollectionTest {

    /** Cell edges of the generated grid; the isolines run between the cell centres. */
    static final float[] X = {0.1f, 0.2f, 0.3f, 0.4f, 0.5f};
    static final float[] Y = {0.05f, 0.1f, 0.15f, 0.2f};
    /** The last of the four steps, the file's end date. */
    static final int STEP = 3;

    @TempDir
    Path dir;

    /** A 5 x 4 result file whose temperature grows by 1 per column and 0.1 per row. */
    public static IWufiData open(Path dir) throws Exception {
        TestFiles.isolateUserHome();
        // Writes the file into the given directory and returns the first data that the file
        // manager reads from it.
        return new FileManager(new WufiDataFactory()).addFile(wfd().write(dir.resolve("iso.wfd")).toFile()).get(0);
    }

    /** The settings of that file: 5 x 4 cells of one material. */
    public static TestFiles.Wfd wfd() {
        TestFiles.Wfd wfd = new TestFiles.Wfd();
        wfd.x = X;
        wfd.y = Y;
        // Indexed [column][row], with one entry per value of X and Y.
        wfd.material = new short[X.length][Y.length];
        for (short[] column : wfd.material) {
            java.util.Arrays.fill(column, (short) 1);
        }
        return wfd;
    }

    /** Computes an isoline collection of the temperature over the whole grid at the end date. */
    public static IIsoLineCollection collection(IWufiData data, int levels) throws InterruptedException {
        Map<String, Object> options = new HashMap<>();
        options.put("restype", OneArrayResults.ksTeta);
        options.put("date", data.getCalcInfo().getEndDate());
        options.put("title", "iso");
        options.put("contlevels", levels);
        options.put("color.start", Color.BLUE);
        options.put("color.end", Color.RED);
        // The selection runs from cell (0, 0) to (4, 3), the whole grid; any error that the
        // collection reports fails the test.
        IIsoLineCollection collection = new IsoLineCollection(data, Set.of(new Selection(0, 0, X.length - 1, Y.length - 1)), options,
                e -> { throw new AssertionError(e); });
        awaitLines(collection, levels);
        return collection;
    }

    /** The filter adds one line per level on its own thread. */
    public static void awaitLines(IIsoLineCollection collection, int levels) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about 5 seconds; the assertion fails if lines are
        // still missing after that.
        for (int i = 0; i < 500 && collection.getIsoLines().size() < levels; i++) {
            Thread.sleep(10);
        }
        assertEquals(levels, collection.getIsoLines().size());
    }

    @Test
    void everyLevelIsDrawnWhereTheFieldTakesItsValue() throws Exception {
        IIsoLineCollection collection = collection(open(dir), 4);

        // values 35.0 .. 39.3 split into 4 bands, one line in the middle of each
        float min = TestFiles.Wfd.value(TestFiles.TETA, 0, STEP, 0, 0);
        float max = TestFiles.Wfd.value(TestFiles.TETA, 0, STEP, X.length - 1, Y.length - 1);
        float band = (max - min) / 4;
        assertArrayEquals(new float[]{min + band / 2, min + 1.5f * band, min + 2.5f * band, min + 3.5f * band}, collection.getDx(), 1e-4f);
        for (IIsoLine line : collection.getIsoLines()) {
            assertEquals(collection.getDx()[line.getLevel()], line.getZValue());
            assertFalse(line.getLines().isEmpty(), "level " + line.getLevel());
            for (Line2D segment : line.getLines()) {
                // Both ends of every segment must lie where the interpolated field equals the
                // level, within 1e-3.
                assertEquals(line.getZValue(), fieldAt(segment.getP1()), 1e-3);
                assertEquals(line.getZValue(), fieldAt(segment.getP2()), 1e-3);
            }
        }
    }

    @Test
    void newColoursReachEveryLineOfTheNewLevelsWhateverTheFilterHasAddedByThen() throws Exception {
        IIsoLineCollection collection = collection(open(dir), 4);
        int levels = 40;
        float[] dx = new float[levels];
        for (int k = 0; k < levels; k++) {
            // Forty levels from 35.0 up to 38.9 in steps of 0.1.
            dx[k] = 35f + k * 0.1f;
        }
        Color[] colors = Utils.generateColors(Color.GREEN, Color.ORANGE, levels);
        // the filter's workers wait after their first lines until the new colours are set, as the
        // options dialog sets them right after the levels
        CountDownLatch lineAdded = new CountDownLatch(1);
        CountDownLatch colorsSet = new CountDownLatch(1);
        Thread test = Thread.currentThread();
        collection.addIsoLineListener(option -> {
            // Only worker threads wait. A notification on the test thread would wait forever on
            // colorsSet, which only this thread counts down.
            if (Thread.currentThread() != test) {
                lineAdded.countDown();
                try {
                    colorsSet.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        collection.setDx(dx);
        // Waits up to 10 seconds for a worker's first line; on timeout the result is ignored and
        // the test continues.
        lineAdded.await(10, TimeUnit.SECONDS);
        collection.setColors(colors);
        colorsSet.countDown();
        awaitLines(collection, levels);
        for (IIsoLine line : collection.getIsoLines()) {
            // Every line, including those a worker added before setColors, must carry the colour
            // of its level.
            assertEquals(colors[line.getLevel()], line.getColor(), "level " + line.getLevel());
        }
    }

    /** The written temperature at a point between cell centres, bilinearly interpolated. */
    private static float fieldAt(Point2D p) {
        float i = index((float) p.getX(), X);
        float j = index((float) p.getY(), Y);
        // Clamped so that i0 + 1 stays in range: at the last centre i is 4, giving i0 = 3 and ti =
        // 1.
        int i0 = Math.min((int) i, X.length - 2);
        int j0 = Math.min((int) j, Y.length - 2);
        float ti = i - i0;
        float tj = j - j0;
        // Bilinear weights of the four surrounding cell values; the weights sum to 1.
        return (1 - ti) * (1 - tj) * TestFiles.Wfd.value(TestFiles.TETA, 0, STEP, i0, j0)
                + ti * (1 - tj) * TestFiles.Wfd.value(TestFiles.TETA, 0, STEP, i0 + 1, j0)
                + (1 - ti) * tj * TestFiles.Wfd.value(TestFiles.TETA, 0, STEP, i0, j0 + 1)
                + ti * tj * TestFiles.Wfd.value(TestFiles.TETA, 0, STEP, i0 + 1, j0 + 1);
    }

    /** Fractional cell index of a position, counted between the cell centres. */
    private static float index(float position, float[] edges) {
        // The first centre is taken as half the first entry. With X the centres are 0.05, 0.15,
        // 0.25, 0.35 and 0.45, so position 0.2 fails at 0.15, passes at 0.25, and gives 1 + 0.05 /
        // 0.1 = 1.5.
        float previousCentre = edges[0] / 2;
        for (int k = 1; k < edges.length; k++) {
            float centre = (edges[k - 1] + edges[k]) / 2;
            // The small tolerance lets a position on a centre, up to float rounding, count as that
            // centre.
            if (position <= centre + 1e-6f) {
                return k - 1 + (position - previousCentre) / (centre - previousCentre);
            }
            previousCentre = centre;
        }
        // Reached only for positions beyond the last centre.
        throw new AssertionError("outside the grid: " + position);
    }
}
