/*
 * Read-only description of a calculation run: its date window, with and without a time offset, the
 * result kinds and core parameters each mapped to a boolean flag, the MinMax bounds and an
 * optional window name. Only the offset can change, through setOffset, and getOffset reads it
 * back.
 */
package de.syvalio.graph.main.core.data;

import de.syvalio.graph.main.core.annotation.Unused;
import de.syvalio.graph.main.core.data.constants.CoreParameter;
import de.syvalio.graph.main.core.data.dt.primitives.MinMax;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface class between the data import with the {@link ICore} and the calculation object {@link ICalculationResult}.
 */
public interface ICalculationInformation {
    @NotNull
    Date getStartDate();

    @NotNull
    Date getStartDateWithOffset();

    @NotNull
    Date getEndDate();

    @NotNull
    Date getEndDateWithOffset();

    @Unused
    @Nullable
    String getWndName();

    @NotNull
    Map<IResults, Boolean> getResultOptions();

    @NotNull
    Map<CoreParameter, Boolean> getParameter();

    @NotNull
    List<MinMax> getMinMax();

    void setOffset(long offset);

    long getOffset();
}
