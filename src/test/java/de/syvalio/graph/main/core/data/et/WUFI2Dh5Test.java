/*
 * Writes a small HDF5 result with the jhdf library and opens it through FileManager, checking how
 * grid, materials, times and results are read from its groups and datasets. One test reads
 * relative humidity for a block of cells at one step and expects it in percent. The other walks
 * the steps of a flux result through getCalculationResults and expects the x and y components
 * under two keys. Each test writes and opens its own file in a temporary folder and closes the
 * data at its end.
 */
package de.syvalio.graph.main.core.data.et;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.graph.main.core.data.ICalculationInformation;
import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayVektor;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.factory.WufiDataFactory;
import de.syvalio.graph.main.core.data.uc.FileManager;

import io.jhdf.HdfFile;
import io.jhdf.WritableHdfFile;
import io.jhdf.api.WritableDataset;
import io.jhdf.api.WritableGroup;

import java.io.File;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WUFI2Dh5Test {

    /**
     * The result arrays are indexed [x][y][t], with NX cells in x, NY cells in y and NT steps.
     */
    private static final int NX = 3;
    private static final int NY = 2;
    /**
     * Also stored as the count attribute of each result dataset.
     */
    private static final int NT = 3;

    @TempDir
    Path dir;

    /**
     * Writes a result of 3 x 2 cells and 3 steps one hour apart in the layout WUFI2Dh5 reads. Cell
     * (x, y) at step t holds 0.1 * (x + 1) + 0.01 * y + 0.001 * t as RH, the flux kvFluK has the x
     * component x + 10 y + 100 t and the y component minus that.
     */
    private File writeResult() {
        final Path path = dir.resolve("result.wfd.h5");
        try (WritableHdfFile file = HdfFile.write(path)) {
            final WritableGroup grid = file.putGroup("grid");
            grid.putDataset("x", new float[]{0.1f, 0.2f, 0.3f});
            grid.putDataset("y", new float[]{0.5f, 1.0f});
            // Material numbers are indexed [x][y] and count from 1 into the name list: cell (2, 1)
            // holds 2 and is expected to be Plaster.
            grid.putDataset("material", new int[][]{{1, 1}, {2, 2}, {0, 2}});

            final WritableGroup materials = file.putGroup("materials");
            materials.putDataset("name", new String[]{"Brick", "Plaster"});
            materials.putDataset("color", new int[][]{{200, 60, 40}, {240, 240, 240}});
            // Each listed property gets the pair 1900 and 1500, first for Brick and then for
            // Plaster.
            for (final String name : new String[]{"rho", "w95", "cap", "dlamx", "dlamy", "zulmd", "por", "wf", "wmax", "tetai", "rhi"}) {
                materials.putDataset(name, new float[]{1900f, 1500f});
            }
            // Only material 1 gets a storage table, in a subgroup named after its number.
            materials.putGroup("1").putDataset("sortab", new float[][]{{0.8f, 5f, 0f}, {1f, 200f, 0f}});

            // Times are seconds after the start attribute, so the three steps lie one hour apart.
            file.putDataset("time", new double[]{0, 3600, 7200}).putAttribute("start", "2020-01-01T00:00:00");

            final WritableGroup results = file.putGroup("results");
            final float[][][] rh = new float[NX][NY][NT];
            // The y range holds 2 * NY entries: the x components in 0 to NY - 1 and the y
            // components in NY to 2 * NY - 1.
            final float[][][] flu = new float[NX][2 * NY][NT];
            for (int x = 0; x < NX; x++) {
                for (int y = 0; y < NY; y++) {
                    for (int t = 0; t < NT; t++) {
                        rh[x][y][t] = 0.1f * (x + 1) + 0.01f * y + 0.001f * t;
                        flu[x][y][t] = x + 10 * y + 100 * t;
                        flu[x][NY + y][t] = -flu[x][y][t];
                    }
                }
            }
            putResult(results, "ksRH", rh);
            putResult(results, "kvFluK", flu);
        }
        return path.toFile();
    }

    private static void putResult(final WritableGroup results, final String name, final float[][][] values) {
        // Every result dataset carries min, max and count attributes beside its values.
        final WritableDataset dataset = results.putDataset(name, values);
        dataset.putAttribute("min", new float[]{0f});
        dataset.putAttribute("max", new float[]{300f});
        dataset.putAttribute("count", new int[]{NT});
    }

    private IWufiData open() throws Exception {
        final List<IWufiData> data = new FileManager(new WufiDataFactory()).addFile(writeResult());
        assertEquals(1, data.size());
        return data.get(0);
    }

    @Test
    void readsResultOfStepAndSelection() throws Exception {
        final IWufiData data = open();
        assertTrue(data.isHdf());
        assertEquals("Plaster", data.getGrid().getGridElement(2, 1).getMaterial().getName());

        final Map<IResults, float[][]> result = new HashMap<>();
        // Cells x = 1 to 2 at y = 1 and step 2. The array is indexed [x - 1][0].
        final Date date = data.getResultElements(OneArrayResults.ksRH, 2, new Selection(1, 1, 2, 1), result);

        // RH is stored as a fraction and handed out in %
        final float[][] rh = result.get(OneArrayResults.ksRH);
        assertEquals(2, rh.length);
        // Cell (1, 1) at step 2 holds 0.1 × 2 + 0.01 + 0.002 = 0.212, which is handed out as 21.2.
        // Cell (2, 1) holds 0.312, handed out as 31.2.
        assertArrayEquals(new float[]{21.2f}, rh[0], 1e-4f);
        assertArrayEquals(new float[]{31.2f}, rh[1], 1e-4f);
        final ICalculationInformation calcInfo = data.getCalcInfo();
        // Step 2 lies 7200 s after the start and is the last step, so its date is also the end
        // date.
        assertEquals(calcInfo.getStartDate().getTime() + 7_200_000L, date.getTime());
        assertEquals(date, calcInfo.getEndDate());
        data.close();
    }

    @Test
    void handsOutFluxAsComponents() throws Exception {
        final IWufiData data = open();
        final ICalculationInformation calcInfo = data.getCalcInfo();
        // The whole time range for column x = 2 with rows 0 and 1.
        final ICalculationResult cr = data.getCalculationResults(TwoArrayResults.kvFluK,
                Set.of(new Selection(2, 0, 2, 1)), calcInfo.getStartDate(), calcInfo.getEndDate());

        assertTrue(cr.nextStep());
        assertTrue(cr.nextStep());
        final Map<IResults, float[][]> result = cr.getResults().get(0);
        // The values match t = 1, that is 2 + 10 y + 100. So after the two nextStep calls the
        // cursor is on the second step.
        assertArrayEquals(new float[]{102f, 112f}, result.get(TwoArrayResults.kvFluK)[0]);
        // The y components come under TwoArrayVektor with the same name and are minus the x
        // components.
        assertArrayEquals(new float[]{-102f, -112f}, result.get(TwoArrayVektor.kvFluK)[0]);
        data.close();
    }
}
