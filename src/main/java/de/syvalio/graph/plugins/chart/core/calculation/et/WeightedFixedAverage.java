/*
 * Smooths the weighted average in non-overlapping blocks of windowSize steps: every step's date is
 * paired with the mean of its own block. The constructor reads the first block ahead, and each
 * nextStep reads one more step, so the data runs a block ahead of the dates handed out through
 * currentResult.
 */
package de.syvalio.graph.plugins.chart.core.calculation.et;

import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.dt.CoreException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Queue;

import org.jetbrains.annotations.Nullable;

public class WeightedFixedAverage extends WeightedAverage {
    private final Average<Double> average;
    private final Queue<WeightedAverage.Result> results;
    private final Queue<Date> dateQueue;
    private final int windowSize;
    private WeightedAverage.Result currentResult;
    private @Nullable Double currentValue;
    private int counter;

    public WeightedFixedAverage(double[][] factor, ICalculationResult cr, int windowSize) throws IOException, CoreException {
        super(factor, cr);
        this.average = new Average<>(windowSize);
        this.results = new ArrayDeque<>();
        this.dateQueue = new ArrayDeque<>();
        this.windowSize = windowSize;
        average.clear();
        counter = 0;
        // A missing step still counts, so shorter data gives a shorter first block.
        while (counter < windowSize) {
            if (cr.nextStep()) {
                average.add(super.getValue());
                dateQueue.add(super.getDate());
            }
            counter++;
        }
        addNext();
    }

    @Override
    public boolean nextStep() throws IOException, CoreException {
        currentResult = results.poll();
        addNext();
        return currentResult != null;
    }

    /**
     * Valid only after nextStep returned true; before that currentResult is null.
     */
    @Override
    public @Nullable Double getValue() {
        return currentResult.getValue();
    }

    @Override
    public Date getDate() {
        return currentResult.getDate();
    }

    private void addNext() throws IOException, CoreException {
        // With windowSize 3 and values 1 to 6, dates 1 to 3 get 2.0 and dates 4 to 6 get 5.0. The
        // super calls reach the unsmoothed result, not the overrides.
        if (++counter >= windowSize) {
            this.currentValue = average.calculate();
            average.clear();
            counter = 0;
        }
        if (super.nextStep()) {
            average.add(super.getValue());
            dateQueue.add(super.getDate());
        }
        if (!dateQueue.isEmpty()) {
            results.add(new WeightedAverage.Result(dateQueue.poll(), currentValue));
        }
    }
}
