package de.syvalio.graph.plugins.chart.core.calculation.et;

import java.util.Collection;
import java.util.Collections;

import org.jfree.data.xy.XYSeries;

/**
 * The WTA limit line in the temperature (x, °C) and relative humidity (y, %) plane:
 * rh = 95 - 0.3 * theta for theta from 0 to 30 °C, the same line the data code uses for
 * ksWCMassWTA.
 */
public class WTA implements LimitingLines {

    @Override
    public Collection<XYSeries> series() {
        // A fresh series on each call, because the instance is shared by every chart.
        XYSeries wta = new XYSeries("WTA", false, true);
        wta.add(0, rh(0));
        wta.add(30, rh(30));
        return Collections.singletonList(wta);
    }

    private static double rh(double theta) {
        return 95 - 0.3 * theta;
    }
}
