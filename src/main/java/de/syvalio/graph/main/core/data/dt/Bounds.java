/*
 * Stores four parallel per-step series of numbers (temperature, humidity, heat transfer
 * coefficient and pressure) and returns one value of a series for a given step index. The data
 * come either as four equal-length arrays or as one flat array or list interleaved in groups of
 * four per step, which the list constructor splits into the series. Equality and hashing compare
 * all four series.
 */
package de.syvalio.graph.main.core.data.dt;

import de.syvalio.graph.main.core.annotation.Unused;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@Unused
public class Bounds<E extends Number> {
    @NotNull
    private final List<E> temperature, humidity, heatTransferCoefficient, pressure;

    @Unused
    public Bounds(@NotNull final E[] temperature,
                  @NotNull final E[] humidity,
                  @NotNull final E[] heatTransferCoefficient,
                  @NotNull final E[] pressure) {
        // The three comparisons chain all four lengths together, so any mismatch throws;
        // zero-length arrays pass and give zero steps.
        if (temperature.length != humidity.length
                || heatTransferCoefficient.length != pressure.length
                || temperature.length != heatTransferCoefficient.length)
            throw new IllegalArgumentException("all arrays should be the same size!");

        // Each array is copied into its own ArrayList, so later writes to the caller's array do
        // not change these series.
        this.temperature = new ArrayList<>(Arrays.asList(temperature));
        this.humidity = new ArrayList<>(Arrays.asList(humidity));
        this.heatTransferCoefficient = new ArrayList<>(Arrays.asList(heatTransferCoefficient));
        this.pressure = new ArrayList<>(Arrays.asList(pressure));
    }

    @Unused
    public Bounds(@NotNull final E[] array) {
        this(Arrays.asList(array));
    }

    public Bounds(@NotNull final List<E> list) {
        // A size not divisible by four throws; an empty list passes and yields zero steps.
        if(list.size()%4 !=0)
            throw new IllegalArgumentException("list should contain 4 columns");

        final int size = list.size()/4;

        temperature = new ArrayList<>(size);
        humidity = new ArrayList<>(size);
        heatTransferCoefficient = new ArrayList<>(size);
        pressure = new ArrayList<>(size);

        for(int i = 0; i < size; i++) {
            // j starts the group for step i: step 2 reads indices 8, 9, 10 and 11 in the order
            // temperature, humidity, coefficient, pressure.
            int j = i*4;
            temperature.add(list.get(j++));
            humidity.add(list.get(j++));
            heatTransferCoefficient.add(list.get(j++));
            pressure.add(list.get(j));
        }
    }

    @Unused
    @NotNull
    public E getTemperature(int step) {
        // The step must lie between 0 and the series size minus 1, otherwise List.get throws
        // IndexOutOfBoundsException; the other getters follow the same rule.
        return temperature.get(step);
    }

    @Unused
    @NotNull
    public E getHumidity(int step) {
        return humidity.get(step);
    }

    @Unused
    @NotNull
    public E getHeatTransferCoefficient(int step) {
        return heatTransferCoefficient.get(step);
    }

    @Unused
    @NotNull
    public E getPressure(int step) {
        return pressure.get(step);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if(!(o instanceof Bounds)) return false;
        Bounds<?> bounds = (Bounds<?>) o;
        return Objects.equals(temperature, bounds.temperature) && Objects.equals(humidity, bounds.humidity) && Objects.equals(heatTransferCoefficient, bounds.heatTransferCoefficient) && Objects.equals(pressure, bounds.pressure);
    }

    @Override
    public int hashCode() {
        return Objects.hash(temperature, humidity, heatTransferCoefficient, pressure);
    }
}
