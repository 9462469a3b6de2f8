/*
 * Checks the conversion between relative humidity and water content on two moisture storage
 * tables, each built into a Material whose core is taken by getCore. The three-row table is
 * expected to interpolate linearly between its rows. The two-row table is expected to pass through
 * both rows on a curve that stays below the straight line between them, and to be inverted exactly
 * by calculateRelativeHumidity.
 */
package de.syvalio.graph.main.core.data.dt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.graph.main.core.data.ICore;

import org.junit.jupiter.api.Test;

class CoreTest {

    /**
     * Builds a Material around the given storage table and hands out its core. The argument before
     * 300 is the water content of the table's last row, so {{0.8, 20}, {1.0, 200}} passes 200.
     */
    private static ICore core(float[][] sortab) throws Exception {
        return new Material("m", null, 1500f, 0f, 900f, 0f, 0f, 0f, 0.3f, sortab[sortab.length - 1][1], 300f, 0f, 0f,
                null, null, null, null, sortab, null, null, null, null).getCore();
    }

    @Test
    void convertsBetweenWaterContentAndRelativeHumidity() throws Exception {
        // three points: interpolated linearly
        ICore table = core(new float[][]{{0.5f, 10f, 0f}, {0.8f, 20f, 0f}, {1.0f, 100f, 0f}});
        // 0.65 lies halfway between the rows at 0.5 and 0.8, so the result lies halfway between 10
        // and 20.
        assertEquals(15.0, table.calculateWaterContent(0.65), 1e-4);
        // 0.9 lies halfway between 0.8 and 1.0, so the result is 20 + (100 - 20) / 2 = 60.
        assertEquals(60.0, table.calculateWaterContent(0.9), 1e-4);
        assertEquals(0.9, table.calculateRelativeHumidity(60.0), 1e-6);

        // two points (80 % and free saturation): a curve through both, rising faster towards 100 %
        ICore function = core(new float[][]{{0.8f, 20f}, {1.0f, 200f}});
        assertEquals(20.0, function.calculateWaterContent(0.8), 1e-4);
        assertEquals(200.0, function.calculateWaterContent(1.0), 1e-4);
        double w90 = function.calculateWaterContent(0.9);
        assertTrue(w90 > 20 && w90 < 110, "below the straight line at 90 %: " + w90);
        assertEquals(0.9, function.calculateRelativeHumidity(w90), 1e-6);
        // A water content above the last row, 250 against 200, is expected to give exactly 1.0 and
        // nothing above it.
        assertEquals(1.0, function.calculateRelativeHumidity(250.0));
    }
}
