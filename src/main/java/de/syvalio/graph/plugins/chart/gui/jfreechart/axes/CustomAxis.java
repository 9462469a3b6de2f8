package de.syvalio.graph.plugins.chart.gui.jfreechart.axes;

/**
 * Own implementation of some Axis operations
 */
public interface CustomAxis {

    /**
     * Same signatures as JFreeChart's ValueAxis, so axis subclasses satisfy these by inheritance.
     */
    void zoomRange(double factor1, double factor2);

    void resizeRange(double percent, double factor);

    boolean isAutoScaling();

    void setAutoScaling(boolean b);
}
