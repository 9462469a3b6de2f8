/*
 * Acts as a cursor over result time steps from startStep to endStep for one result option and a
 * set of selected positions. Each move (reset, seek, nextStep, previousStep) first sets the step
 * and then calls readStep. readStep asks the data source for every position's result arrays at
 * that step and replaces the results list and the current date. Until one of these calls succeeds,
 * results and currentDate are null.
 */
package de.syvalio.graph.main.core.data.dt;

import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.gui.translation.Translator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalculationResult implements ICalculationResult {
    private final IWufiData wd;
    private final IResults resultOption;
    private final IGrid grid;
    private final Date startDate, endDate;
    private final int startStep, endStep;
    private final List<Selection> positions;

    private int step;
    private Date currentDate;
    private List<Map<IResults, float[][]>> results;

    public CalculationResult(final IWufiData wd, final IResults resultOption, final Date startDate, final Date endDate, final int startStep, final int endStep, final Set<Selection> positions) {
        this.wd = wd;
        this.resultOption = resultOption;
        this.startDate = startDate;
        this.endDate = endDate;
        this.grid = wd.getGrid();

        // Starting one before startStep lets the first nextStep land on startStep and read it;
        // previousStep from here returns false.
        step = startStep - 1;

        this.startStep = startStep;
        this.endStep = endStep;

        // Copied into a list so getResults entries line up by index with getPositions, in the
        // set's iteration order.
        this.positions = new ArrayList<>(positions);
    }

    private void readStep() throws IOException, CoreException {
        results = new ArrayList<>(positions.size());
        final Set<Date> date = new HashSet<>(4);

        for (final Selection position : positions) {
            final Map<IResults, float[][]> temp = new HashMap<>(4);
            final Date elementDate = wd.getResultElements(resultOption, step, position, temp);

            date.add(elementDate);
            results.add(temp);
        }

        // Exactly one distinct date is required: positions reporting different dates, or an empty
        // position set giving no date at all, throw IOException.
        if (date.size() != 1)
            throw new IOException(Translator.translate("calculationresult.error.time"));

        currentDate = date.iterator().next();
    }

    @Override
    public boolean reset() throws IOException, CoreException {
        step = startStep;
        readStep();
        return true;
    }

    @Override
    public boolean seek(final int step) throws IOException, CoreException {
        if (step < startStep || step > endStep)
            throw new IllegalArgumentException(Translator.translate("calculationresult.error.step"));

        // The step is set before reading, so if readStep throws, the cursor stays at the new step
        // and results hold only the maps read so far.
        this.step = step;
        readStep();
        return true;
    }

    @Override
    public boolean nextStep() throws IOException, CoreException {
        // At endStep the cursor does not move and false is returned, so a loop on nextStep stops
        // after reading endStep.
        if (step >= endStep) return false;
        step += 1;
        readStep();
        return true;
    }

    @Override
    public boolean previousStep() throws IOException, CoreException {
        if (step <= startStep) return false;
        step -= 1;
        readStep();
        return true;
    }

    @Override
    public List<Map<IResults, float[][]>> getResults() {
        return results;
    }

    @Override
    public int getStep() {
        return step;
    }

    @Override
    public int getStepCount() {
        // Both ends are inclusive: steps 10 through 19 give 10.
        return (endStep - startStep) + 1;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public Date getCurrentDate() {
        return currentDate;
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    @Override
    public List<Selection> getPositions() {
        return positions;
    }

    @Override
    public IResults getResultOption() {
        return resultOption;
    }
}
