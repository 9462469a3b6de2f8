/*
 * Keeps a sliding mean over at most windowSize values, holding them in a queue next to a running
 * sum.
 */
package de.syvalio.graph.plugins.chart.core.calculation.et;

import java.util.ArrayDeque;
import java.util.Queue;

import org.jetbrains.annotations.Nullable;

public class Average<T extends Number> {
    private final Queue<T> window = new ArrayDeque<>();
    private final int windowSize;
    private double sum;

    public Average(int windowSize) {
        if (windowSize <= 0) {
            throw new IllegalArgumentException("Period must be a positive integer");
        }
        this.windowSize = windowSize;
    }

    /**
     * A null value adds nothing but drops the oldest entry, so the window shrinks. With size 3,
     * adding 1, 2, 3, 4 leaves 2, 3, 4 (mean 3.0); a null then leaves 3, 4 (mean 3.5).
     */
    public void add(@Nullable T number) {
        boolean shouldRemove;
        if (number != null) {
            double inputValue = number.doubleValue();
            sum += inputValue;
            window.add(number);
            shouldRemove = window.size() > windowSize;
        } else {
            shouldRemove = !window.isEmpty();
        }
        if (shouldRemove) {
            sum -= window.remove().doubleValue();
        }
    }

    /**
     * Returns null when the window is empty.
     */
    public @Nullable Double calculate() {
        if (window.isEmpty()) {
            return null;
        } else {
            return sum / window.size();
        }
    }

    public void clear() {
        sum = 0;
        window.clear();
    }
}
