package de.syvalio.graph.plugins.chart.core.calculation;

import java.util.concurrent.Callable;

import org.jfree.data.xy.XYDataset;

/**
 * The callable returns nothing; its results reach callers only through the dataset from
 * getSeries().
 */
public interface ICalculation {

    /**
     * Gets the calculation series
     *
     * @return the xy data set of this series
     */
    XYDataset getSeries();

    /**
     * Gets the calculation callable to execute the calculation
     * @return the callable to calculate the series values
     */
    Callable<Void> getCallable();

}
