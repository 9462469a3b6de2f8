package de.syvalio.graph.main.core.data;

import de.syvalio.graph.main.core.data.dt.CoreException;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Steps through calculated results one time step at a time. Reset, seek and stepping can all fail
 * with I/O or core errors.
 */
public interface ICalculationResult {
    /**
     * Reset the calculator to the start date and recreate all calculated values.
     *
     * @return <code>true</code> if the process was successful.
     */
    boolean reset() throws IOException, CoreException;

    /**
     * Callers may ignore the result, so the warning is suppressed.
     */
    @SuppressWarnings("UnusedReturnValue")
    boolean seek(int i) throws IOException, CoreException;

    boolean nextStep() throws IOException, CoreException;

    boolean previousStep() throws IOException, CoreException;

    int getStep();

    int getStepCount();

    Date getStartDate();

    Date getEndDate();

    Date getCurrentDate();

    List<Map<IResults, float[][]>> getResults();

    IGrid getGrid();

    List<Selection> getPositions();

    IResults getResultOption();
}
