/*
 * Opens generated one-dimensional projects through FileManager and WufiDataFactory, one IWufiData
 * per case, and checks what a case hands out. This covers names, comment, unit, materials, grid,
 * statistics and dates, and the node and surface results at a step. It also covers the integrity
 * check on changed layer thicknesses and adding a single case by its display name. Each test
 * writes its project with TestFiles.writeW6p into its own temporary folder, after
 * TestFiles.isolateUserHome has run once for the class.
 */
package de.syvalio.graph.main.core.data.et;

import static de.syvalio.graph.main.core.data.TestFiles.Case1D.nodeRH;
import static de.syvalio.graph.main.core.data.TestFiles.Case1D.nodeT;
import static de.syvalio.graph.main.core.data.TestFiles.Case1D.nodeWC;
import static de.syvalio.graph.main.core.data.TestFiles.Case1D.surfaceRH;
import static de.syvalio.graph.main.core.data.TestFiles.Case1D.surfaceT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.TestFiles;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.factory.WufiDataFactory;
import de.syvalio.graph.main.core.data.uc.FileManager;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WUFI1DTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void home() throws Exception {
        TestFiles.isolateUserHome();
    }

    /**
     * Writes the given cases into one project titled "Project" and returns it as the File that
     * FileManager.addFile takes.
     */
    private File project(String fileName, TestFiles.Case1D... cases) throws Exception {
        return TestFiles.writeW6p(dir.resolve(fileName), "Project", cases).toFile();
    }

    /**
     * Reads one result type at one step for the single cell (x, 1). getResultElements fills the
     * map under the type, so the value is element [0][0] of a one by one array.
     */
    private static float read(IWufiData data, IResults type, int step, int x) throws Exception {
        Map<IResults, float[][]> result = new HashMap<>();
        data.getResultElements(type, step, new Selection(x, 1, x, 1), result);
        return result.get(type)[0][0];
    }

    @Test
    void opensProjectWithTwoCases() throws Exception {
        TestFiles.Case1D second = new TestFiles.Case1D("B");
        second.blocks = 3;
        // Each case of the project becomes its own entry of the list, in the order the cases were
        // written, so B is at index 1.
        List<IWufiData> data = new FileManager(new WufiDataFactory()).addFile(project("two.w6p", new TestFiles.Case1D("A"), second));

        assertEquals(2, data.size());
        IWufiData b = data.get(1);
        assertTrue(b.is1D());
        // Case numbers count from 1, so the second case is number 2, and getCaseNames takes that
        // number.
        assertEquals(2, b.getCaseNumber());
        assertEquals("B", b.getCaseNames(2));
        assertEquals("comment of B", b.getComment());
        assertEquals(SystemUnits.SI, b.getUnit());
        assertEquals("Brick", b.getMaterials().get(0).getName());
        assertEquals(1200f, b.getMaterials().get(1).getRho());
        assertEquals(6, b.getGrid().getSizeX());
        assertEquals(1, b.getGrid().getMonitorPositions().size());
        assertEquals("42", b.getCharacteristics().getProjectNumber());
        assertEquals(2, b.getResultStatistic().convergenceFailures());
        assertEquals("1.5", b.getResultStatistic().waterContentStart().getData());
        assertEquals(Duration.ofSeconds(89), b.getResultStatistic().computingDuration());
        Date start = b.getCalcInfo().getStartDate();
        // Steps lie one hour apart, so the three blocks of B, steps 0 to 2, end two hours after
        // the start.
        assertEquals(2 * 3_600_000L, b.getCalcInfo().getEndDate().getTime() - start.getTime());
    }

    @Test
    void readsNodeAndSurfaceValuesAtStep() throws Exception {
        IWufiData data = new FileManager(new WufiDataFactory()).addFile(project("nodes.w6p", new TestFiles.Case1D("A"))).get(0);
        int step = 2;
        // cell 2 is interior node 1 (Brick), cells 0 and 5 are the surfaces
        Map<IResults, float[][]> result = new HashMap<>();
        // getResultElements returns the date of the step it read. Step 2 lies 2 × 3 600 000 ms
        // after the start date.
        Date date = data.getResultElements(OneArrayResults.ksTeta, step, new Selection(2, 1, 2, 1), result);
        assertEquals(step * 3_600_000L, date.getTime() - data.getCalcInfo().getStartDate().getTime());
        assertEquals(nodeT(step, 1), result.get(OneArrayResults.ksTeta)[0][0]);
        assertEquals(nodeWC(step, 1), read(data, OneArrayResults.ksWC, step, 2));
        // Mass percent is the water content times 100 divided by the Brick density of 1900.
        assertEquals(nodeWC(step, 1) * 100 / 1900f, read(data, OneArrayResults.ksWCMass, step, 2), 1e-5);
        assertEquals(nodeRH(step, 1), read(data, OneArrayResults.ksRH, step, 2));
        // Cells 0 and 5 are the two surfaces, so they are compared with the surface tables instead
        // of the node tables.
        assertEquals(surfaceT(step, 0), read(data, OneArrayResults.ksTeta, step, 0));
        assertEquals(surfaceT(step, 1), read(data, OneArrayResults.ksTeta, step, 5));
        assertEquals(surfaceRH(step, 1), read(data, OneArrayResults.ksRH, step, 5));
        // 53 % at 12.1 °C (saturation about 1411 Pa) is about 7.48 hPa
        assertEquals(7.48, read(data, OneArrayResults.ksPd, step, 2), 0.05);
    }

    @Test
    void integrityCheckRefusesChangedThicknessUnlessIgnored() throws Exception {
        TestFiles.Case1D changed = new TestFiles.Case1D("A");
        changed.thickness = new String[]{"0.1", "0.15"};
        File file = project("changed.w6p", changed);
        FileManager fileManager = new FileManager(new WufiDataFactory());

        // Changed layer thicknesses make addFile throw IntegrityException. addFileForName with
        // true as its last argument is expected to open the case anyway and mark it with
        // ignoreIntegrity.
        assertThrows(Wufi1DException.IntegrityException.class, () -> fileManager.addFile(file));
        List<IWufiData> data = fileManager.addFileForName(file, null, true);
        assertEquals(1, data.size());
        assertTrue(data.get(0).ignoreIntegrity());
    }

    @Test
    void addsSingleCaseByName() throws Exception {
        File file = project("single.w6p", new TestFiles.Case1D("A"), new TestFiles.Case1D("B"));
        FileManager fileManager = new FileManager(new WufiDataFactory());

        fileManager.addCaseFromFile(file.getPath(), "C2: B - single.w6p");
        assertEquals(1, fileManager.getFiles().size());
        assertEquals(2, fileManager.getFiles().get(0).getCaseNumber());
    }
}
