/*
 * Opens binary wfd files generated by TestFiles.Wfd and checks the grid, materials, dates and cell
 * values read from them. The files vary in byte order and in steps continued into a second file.
 * Converted quantities are read from selections, and in an old file a flux is combined from two
 * parts. A missing file is expected to open as a WufiNoFile, and a file of zeros is expected to be
 * refused. Expected values come from TestFiles.Wfd.value, which takes the quantity, the component,
 * the step, x and y.
 */
package de.syvalio.graph.main.core.data.et;

import static de.syvalio.graph.main.core.data.TestFiles.Wfd.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.TestFiles;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayVektor;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.factory.WufiDataFactory;
import de.syvalio.graph.main.core.data.uc.FileManager;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class Wufi2DMovieTest {

    /**
     * One hour in milliseconds, the distance between the steps of the generated files.
     */
    private static final long HOUR = 3_600_000L;

    @TempDir
    Path dir;

    /**
     * Uses a fresh FileManager for each file and expects exactly one data set from it.
     */
    private static IWufiData open(Path file) throws Exception {
        List<IWufiData> data = new FileManager(new WufiDataFactory()).addFile(file.toFile());
        assertEquals(1, data.size());
        return data.get(0);
    }

    /**
     * Returns the array stored under the type, indexed [x - xstart][y - ystart].
     */
    private static float[][] read(IWufiData data, IResults type, int step, Selection selection) throws Exception {
        Map<IResults, float[][]> result = new HashMap<>();
        data.getResultElements(type, step, selection, result);
        return result.get(type);
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void opensResultFileInEitherByteOrder(boolean littleEndian) throws Exception {
        TestFiles.Wfd wfd = new TestFiles.Wfd();
        wfd.order = littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        wfd.version = (short) (littleEndian ? 3 : 4);
        IWufiData data = open(wfd.write(dir.resolve("r.wfd")));

        assertFalse(data.is1D());
        assertEquals(List.of(0.1f, 0.2f, 0.3f), data.getGrid().getGridLayoutX());
        assertEquals(List.of(0.05f, 0.1f), data.getGrid().getGridLayoutY());
        assertEquals("Plaster :: Plaster", data.getMaterials().get(1).getName());
        assertEquals(1900f, data.getGrid().getGridElement(1, 0).getMaterial().getRho());
        Date start = data.getCalcInfo().getStartDate();
        assertEquals(3 * HOUR, data.getCalcInfo().getEndDate().getTime() - start.getTime());

        Map<IResults, float[][]> result = new HashMap<>();
        // Step 3 is the last step of the default file, three hours after the start. The selection
        // (0, 0, 2, 1) covers all 3 × 2 cells.
        Date date = data.getResultElements(OneArrayResults.ksTeta, 3, new Selection(0, 0, 2, 1), result);
        assertEquals(3 * HOUR, date.getTime() - start.getTime());
        float[][] teta = result.get(OneArrayResults.ksTeta);
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 2; y++) {
                assertEquals(value(TestFiles.TETA, 0, 3, x, y), teta[x][y]);
            }
        }
    }

    @Test
    void readsStepsFromContinuationFile() throws Exception {
        TestFiles.Wfd wfd = new TestFiles.Wfd();
        // Only the first two blocks stay in c.wfd, and the later blocks go into c.wfd.1.
        wfd.blocksInMainFile = 2;
        IWufiData data = open(wfd.write(dir.resolve("c.wfd")));
        assertEquals(2 * (8 + 6 * 24), Files.size(dir.resolve("c.wfd.1")), "blocks 2 and 3 in the continuation file");

        Date start = data.getCalcInfo().getStartDate();
        assertEquals(3 * HOUR, data.getCalcInfo().getEndDate().getTime() - start.getTime());
        // The step after step 1 is step 2, which is read from the continuation file.
        assertEquals(2 * HOUR, data.getNextDate(new Date(start.getTime() + HOUR)).getTime() - start.getTime());
        Selection cell = new Selection(2, 1, 2, 1);
        ICalculationResult steps = data.getCalculationResults(OneArrayResults.ksWC, Set.of(cell), start, data.getCalcInfo().getEndDate());
        List<Float> values = new ArrayList<>();
        // reset puts the cursor on the first step, so the loop reads it before nextStep moves on.
        // The loop ends once nextStep returns false after the last step.
        steps.reset();
        do {
            values.add(steps.getResults().get(0).get(OneArrayResults.ksWC)[0][0]);
        } while (steps.nextStep());
        assertEquals(List.of(value(TestFiles.WC, 0, 0, 2, 1), value(TestFiles.WC, 0, 1, 2, 1),
                value(TestFiles.WC, 0, 2, 2, 1), value(TestFiles.WC, 0, 3, 2, 1)), values);
        // After the loop the cursor stays on the last step, whose date is the end date.
        assertEquals(data.getCalcInfo().getEndDate(), steps.getCurrentDate());
    }

    @Test
    void convertsResultsOfSelection() throws Exception {
        IWufiData data = open(new TestFiles.Wfd().write(dir.resolve("v.wfd")));
        Selection selection = new Selection(1, 0, 2, 1);
        int step = 2;

        float[][] wc = read(data, OneArrayResults.ksWC, step, selection);
        float[][] mass = read(data, OneArrayResults.ksWCMass, step, selection);
        float[][] vol = read(data, OneArrayResults.ksWCVol, step, selection);
        float[][] rh = read(data, OneArrayResults.ksRH, step, selection);
        float[][] pd = read(data, OneArrayResults.ksPd, step, selection);
        Map<IResults, float[][]> flux = new HashMap<>();
        // A flux fills two map entries: component 0 under TwoArrayResults and component 1 under
        // TwoArrayVektor.
        data.getResultElements(TwoArrayResults.kvFluK, step, selection, flux);
        // cells (1,0) of material 1, (1,1), (2,0), (2,1) of material 2
        float[][] rho = {{1900f, 1200f}, {1200f, 1200f}};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                float w = value(TestFiles.WC, 0, step, 1 + i, j);
                assertEquals(w, wc[i][j]);
                // Mass percent is w × 100 / density. For cell (1, 0) of material 1 that is w × 100
                // / 1900.
                assertEquals(w * 100 / rho[i][j], mass[i][j], 1e-4);
                // Volume percent is w / 10 for both materials, so it does not depend on the
                // density.
                assertEquals(w / 10, vol[i][j], 1e-5);
                // RH is stored as a fraction and handed out in percent.
                assertEquals(100 * value(TestFiles.RH, 0, step, 1 + i, j), rh[i][j], 1e-4);
                assertEquals(value(TestFiles.PD, 0, step, 1 + i, j), pd[i][j]);
                assertEquals(value(TestFiles.FLUK, 0, step, 1 + i, j), flux.get(TwoArrayResults.kvFluK)[i][j]);
                assertEquals(value(TestFiles.FLUK, 1, step, 1 + i, j), flux.get(TwoArrayVektor.kvFluK)[i][j]);
            }
        }
    }

    @Test
    void oldFileCombinesDiffusionAndCapillaryFluxInTheirCommonDirection() throws Exception {
        TestFiles.Wfd wfd = new TestFiles.Wfd();
        // With the FLUD flag set, the file also holds FLUD values, which kvFluH is expected to
        // combine with FLUK.
        wfd.flags[TestFiles.FLUD] = true;
        IWufiData data = open(wfd.write(dir.resolve("f.wfd")));
        Map<IResults, float[][]> flux = new HashMap<>();
        data.getResultElements(TwoArrayResults.kvFluH, 2, new Selection(1, 0, 1, 0), flux);
        // both fluxes point the same way, so their sum does too
        assertEquals(value(TestFiles.FLUK, 1, 2, 1, 0), flux.get(TwoArrayVektor.kvFluH)[0][0], 1e-3);
        // Component 0 is the sum of the magnitudes of FLUK and FLUD.
        assertEquals(Math.abs(value(TestFiles.FLUK, 0, 2, 1, 0)) + Math.abs(value(TestFiles.FLUD, 0, 2, 1, 0)),
                flux.get(TwoArrayResults.kvFluH)[0][0], 1e-3);
    }

    @Test
    void missingFileGivesPlaceholder() throws Exception {
        // Nothing is written at this path, so the file does not exist.
        assertInstanceOf(WufiNoFile.class, open(dir.resolve("missing.wfd")));
    }

    @Test
    void refusesFileOfUnknownKind() throws Exception {
        // 200 zero bytes match no known kind of file, so addFile throws IllegalArgumentException.
        File file = Files.write(dir.resolve("x.wfd"), new byte[200]).toFile();
        assertThrows(IllegalArgumentException.class, () -> new FileManager(new WufiDataFactory()).addFile(file));
    }
}
