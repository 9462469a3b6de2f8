/*
 * Maps eight result types, four one-array and four two-array results, to their MinMax ranges. The
 * LinkedHashMap keeps insertion order, so getList returns the ranges in the order the constructors
 * insert them. The key set is fixed at construction, so setMinMax only replaces values and never
 * adds keys.
 */
package de.syvalio.graph.main.core.data.dt;

import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayResults;
import de.syvalio.graph.main.core.data.dt.primitives.MinMax;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MinMaxInformation {

    private final Map<IResults, MinMax> minMax = new LinkedHashMap<>(16);

    private MinMaxInformation() {
    }

    /**
     * Any argument may be null. Its key is still added with a null value, so getList then holds
     * null at that position.
     */
    public MinMaxInformation(@Nullable MinMax waterContent, @Nullable MinMax relHumidity, @Nullable MinMax temperature, @Nullable MinMax vapourPressure, @Nullable MinMax fluCapillary, @Nullable MinMax fluDiffusion, @Nullable MinMax fluHeat, @Nullable MinMax airFlow) {
        this();
        minMax.put(OneArrayResults.ksWC, waterContent);
        minMax.put(OneArrayResults.ksRH, relHumidity);
        minMax.put(OneArrayResults.ksTeta, temperature);
        minMax.put(OneArrayResults.ksPd, vapourPressure);
        minMax.put(TwoArrayResults.kvFluK, fluCapillary);
        minMax.put(TwoArrayResults.kvFluD, fluDiffusion);
        minMax.put(TwoArrayResults.kvFluT, fluHeat);
        minMax.put(TwoArrayResults.kvVXY, airFlow);
    }

    /**
     * Entries are taken in the collection's iteration order: the first element becomes ksWC and
     * the eighth becomes kvVXY. Any size other than 8 throws IllegalArgumentException before
     * anything is stored.
     */
    public MinMaxInformation(@NotNull Collection<MinMax> minMax) {
        this();
        if (minMax.size() != 8) {
            throw new IllegalArgumentException("wrong size");
        }
        Iterator<MinMax> it = minMax.iterator();
        this.minMax.put(OneArrayResults.ksWC, it.next());
        this.minMax.put(OneArrayResults.ksRH, it.next());
        this.minMax.put(OneArrayResults.ksTeta, it.next());
        this.minMax.put(OneArrayResults.ksPd, it.next());
        this.minMax.put(TwoArrayResults.kvFluK, it.next());
        this.minMax.put(TwoArrayResults.kvFluD, it.next());
        this.minMax.put(TwoArrayResults.kvFluT, it.next());
        this.minMax.put(TwoArrayResults.kvVXY, it.next());
    }

    /**
     * A type that is not one of the eight keys is ignored without error.
     */
    public void setMinMax(@NotNull IResults type, @Nullable MinMax minMax) {
        if (this.minMax.containsKey(type)) {
            this.minMax.put(type, minMax);
        }
    }

    /**
     * Returns a new list, so changing it does not affect the map.
     */
    public @NotNull List<MinMax> getList() {
        return new ArrayList<>(minMax.values());
    }

    /**
     * A null result means either that the type is not one of the eight keys or that its range was
     * stored as null.
     */
    @Nullable
    public MinMax getValue(IResults type) {
        return minMax.get(type);
    }
}
