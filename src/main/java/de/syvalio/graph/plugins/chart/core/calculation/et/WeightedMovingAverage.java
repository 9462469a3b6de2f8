/*
 * Smooths the weighted average with a centred moving window: the constructor preloads windowSize
 * steps but queues only dates past the midpoint, and each nextStep reads one step and pairs the
 * oldest queued date with the current window mean.
 */
package de.syvalio.graph.plugins.chart.core.calculation.et;

import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.dt.CoreException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Queue;

import org.jetbrains.annotations.Nullable;

public class WeightedMovingAverage extends WeightedAverage {
    private final Average<Double> average;
    private final Queue<WeightedAverage.Result> results;
    private final Queue<Date> dateQueue;
    private WeightedAverage.Result currentResult;

    public WeightedMovingAverage(double[][] factor, ICalculationResult cr, int windowSize) throws IOException, CoreException {
        super(factor, cr);
        this.average = new Average<>(windowSize);
        this.results = new ArrayDeque<>();
        this.dateQueue = new ArrayDeque<>();

        int halfSize = windowSize / 2;

        // With windowSize 5, the first result pairs date 4 with the mean of steps 2 to 6; over 10
        // steps, dates 1 to 3, 9 and 10 get no result.
        for (int i = 0; i < windowSize; i++) {
            if (cr.nextStep()) {
                average.add(super.getValue());
                if (i > halfSize) {
                    dateQueue.add(super.getDate());
                }
            }
        }
        addNext();
    }

    @Override
    public boolean nextStep() throws IOException, CoreException {
        this.currentResult = results.poll();
        addNext();
        return currentResult != null;
    }

    @Override
    public @Nullable Double getValue() {
        return currentResult.getValue();
    }

    @Override
    public Date getDate() {
        return currentResult.getDate();
    }

    private void addNext() throws IOException, CoreException {
        // Once the data ends nothing is queued, so nextStep returns false and the remaining dates
        // are dropped.
        if (super.nextStep()) {
            average.add(super.getValue());
            dateQueue.add(super.getDate());
            results.add(new WeightedAverage.Result(dateQueue.poll(), average.calculate()));
        }
    }
}
