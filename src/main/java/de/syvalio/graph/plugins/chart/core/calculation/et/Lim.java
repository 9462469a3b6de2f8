package de.syvalio.graph.plugins.chart.core.calculation.et;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jfree.data.xy.XYSeries;

/**
 * The two limiting isopleths for mould growth (spore germination) after Sedlbauer: LIM B I for
 * substrate class I (biologically recyclable materials) and LIM B II for substrate class II
 * (materials with a porous structure), temperature (°C) on x and relative humidity (%) on y.
 */
public class Lim implements LimitingLines {

    /**
     * Points {temperature, relative humidity} of LIM B I.
     */
    private static final double[][] LIM_B_I = { { 0, 89 }, { 2, 86 }, { 5, 83 }, { 10, 80 }, { 15, 78 }, { 20, 77 },
            { 25, 76 }, { 30, 76 } };

    /**
     * Points {temperature, relative humidity} of LIM B II.
     */
    private static final double[][] LIM_B_II = { { 0, 94 }, { 2, 91 }, { 5, 88 }, { 10, 85 }, { 15, 83 }, { 20, 81 },
            { 25, 80 }, { 30, 79 } };

    @Override
    public Collection<XYSeries> series() {
        // Fresh series on each call, because the instance is shared by every chart.
        List<XYSeries> result = new ArrayList<>(2);
        result.add(create("LIM B I", LIM_B_I));
        result.add(create("LIM B II", LIM_B_II));
        return result;
    }

    private static XYSeries create(String key, double[][] points) {
        XYSeries series = new XYSeries(key, false, true);
        for (double[] point : points) {
            series.add(point[0], point[1]);
        }
        return series;
    }
}
