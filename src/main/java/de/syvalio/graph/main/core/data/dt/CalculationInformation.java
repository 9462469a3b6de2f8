/*
 * Holds the fixed settings of one calculation: its start and end dates, an optional name, min/max
 * limits, and maps of selected result options and core parameters. Only the time offset can change
 * after construction. It is zero until setOffset is called and is added to both dates by the
 * WithOffset getters, while the plain getters return the dates unshifted.
 */
package de.syvalio.graph.main.core.data.dt;

import de.syvalio.graph.main.core.annotation.Unused;
import de.syvalio.graph.main.core.data.ICalculationInformation;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.constants.CoreParameter;
import de.syvalio.graph.main.core.data.dt.primitives.MinMax;

import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CalculationInformation implements ICalculationInformation {
    @NotNull
    private final Date startDate;
    @NotNull
    private final Date endDate;
    @Unused
    @Nullable
    private final String wndName;
    @NotNull
    private final MinMaxInformation minMax;
    @NotNull
    private final Map<IResults, Boolean> resultOptions;
    @NotNull
    private final Map<CoreParameter, Boolean> parameter;
    /**
     * Offset in milliseconds, since withOffset adds it to Date.getTime; a negative value shifts
     * dates earlier.
     */
    private long offset;

    public CalculationInformation(
            @NotNull final Date startDate,
            @NotNull final Date endDate,
            @Unused @Nullable final String wndName,
            @NotNull final Map<IResults, Boolean> resultOptions,
            @NotNull final Map<CoreParameter, Boolean> parameter,
            @NotNull final MinMaxInformation minMax
    ) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.wndName = wndName;
        this.minMax = minMax;
        this.resultOptions = resultOptions;
        this.parameter = parameter;
    }

    @NotNull
    @Override
    public Date getStartDate() {
        return startDate;
    }

    @NotNull
    @Override
    public Date getEndDate() {
        return endDate;
    }

    @NotNull
    @Override
    public Date getStartDateWithOffset() {
        return withOffset(startDate);
    }

    @NotNull
    @Override
    public Date getEndDateWithOffset() {
        return withOffset(endDate);
    }

    @Unused
    @Nullable
    @Override
    public String getWndName() {
        return wndName;
    }

    @Override
    public @NotNull List<MinMax> getMinMax() {
        return minMax.getList();
    }

    @NotNull
    @Override
    public Map<IResults, Boolean> getResultOptions() {
        // A fresh HashMap is returned on each call, so callers can change it without touching the
        // stored map.
        return new HashMap<>(resultOptions);
    }

    @Override
    public @NotNull Map<CoreParameter, Boolean> getParameter() {
        // Copying into an EnumMap returns the parameters in CoreParameter declaration order,
        // whatever the stored map's type.
        final Map<CoreParameter, Boolean> copy = new EnumMap<>(CoreParameter.class);
        copy.putAll(parameter);
        return copy;
    }

    @Override
    public void setOffset(final long offset) {
        this.offset = offset;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    private Date withOffset(final Date date) {
        // A new Date is built from the shifted millisecond value, leaving the stored date
        // untouched; with offset 3600000 a start of 12:00 becomes 13:00.
        return new Date(date.getTime() + offset);
    }

}
