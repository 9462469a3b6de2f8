/*
 * Computes a factor-weighted mean of one result type over every selected cell for the current time
 * step of a calculation result. The constructor sums the weights of all covered cells once as the
 * denominator; each getValue call sums value times weight over the current step's grids and
 * divides by it. nextStep and getDate pass straight through to the result, and subclasses override
 * them, together with getValue, to smooth over time, using Result to queue date and value pairs.
 */
package de.syvalio.graph.plugins.chart.core.calculation.et;

import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.dt.CoreException;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WeightedAverage {
    /**
     * Weights indexed by grid coordinates, so the array must cover every selected cell.
     */
    private final double[][] factor;
    private final ICalculationResult cr;
    private final IResults type;
    /**
     * Fixed at construction; getValue reads this many positions.
     */
    private int positionSize;
    private double volume;

    public WeightedAverage(double[][] factor, ICalculationResult cr) {
        this.cr = cr;
        this.factor = factor;
        this.type = cr.getResultOption();

        this.volume = 0;
        List<Selection> positions = cr.getPositions();
        this.positionSize = positions.size();
        for (Selection position : positions) {
            for (int i = 0; i < position.getXLength(); i++) {
                for (int j = 0; j < position.getYLength(); j++) {
                    volume += factor[i + position.getXstart()][j + position.getYstart()];
                }
            }
        }
    }

    public boolean nextStep() throws IOException, CoreException {
        return cr.nextStep();
    }

    public @Nullable Double getValue() {
        return getValue(type);
    }

    public @Nullable Double getValue(IResults resultType) {
        double sum = 0;

        List<Selection> positions = cr.getPositions();
        List<Map<IResults, float[][]>> results = cr.getResults();

        for (int k = 0; k < positionSize; k++) {
            Selection position = positions.get(k);
            Map<IResults, float[][]> result = results.get(k);

            float[][] fa = result.get(resultType);
            // Loops over the result grid's own size and offsets by the selection start. Weights 1
            // and 3 with values 2 and 6 give (2 + 18) / 4 = 5.
            for (int i = 0; i < fa.length; i++) {
                for (int j = 0; j < fa[i].length; j++) {
                    sum += fa[i][j] * factor[i + position.getXstart()][j + position.getYstart()];
                }
            }
        }

        // One NaN cell makes the whole sum NaN, and the step is then reported as null.
        if (Double.isNaN(sum)) {
            return null;
        } else {
            return sum / volume;
        }
    }

    public Date getDate() {
        return cr.getCurrentDate();
    }

    /**
     * Pairs a step's date with its possibly null value; equality compares both, treating two nulls
     * as equal.
     */
    protected static class Result {
        final Date date;
        final Double value;

        public Result(@NotNull Date date, @Nullable Double value) {
            this.date = date;
            this.value = value;
        }

        public Date getDate() {
            return date;
        }

        public @Nullable Double getValue() {
            return value;
        }

        public @Override boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Result)) return false;
            Result result = (Result) o;
            return Objects.equals(date, result.date) && Objects.equals(value, result.value);
        }

        public @Override int hashCode() {
            return Objects.hash(date, value);
        }
    }
}
