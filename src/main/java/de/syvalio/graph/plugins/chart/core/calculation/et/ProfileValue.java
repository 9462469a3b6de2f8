/*
 * Reads single cells of one result type from a calculation result, one time step at a time;
 * nextStep and getDate delegate to that result.
 */
package de.syvalio.graph.plugins.chart.core.calculation.et;

import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.dt.CoreException;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

public class ProfileValue {
    private final ICalculationResult cr;
    private final IResults type;

    public ProfileValue(ICalculationResult cr, IResults type) {
        this.cr = cr;
        this.type = type;
    }

    public boolean nextStep() throws IOException, CoreException {
        return cr.nextStep();
    }

    /**
     * i and j are grid coordinates; subtracting the selection's start gives the array index, so x
     * = 7 in a selection starting at 5 reads column 2. The selection must be one of the result's
     * positions.
     */
    public double getValue(int i, int j, Selection selection) {
        int k = cr.getPositions().indexOf(selection);
        Map<IResults, float[][]> result = cr.getResults().get(k);
        float[][] fa = result.get(type);
        return fa[i - selection.getXstart()][j - selection.getYstart()];
    }

    public Date getDate() {
        return cr.getCurrentDate();
    }
}
