package de.syvalio.graph.plugins.chart.core.chart;

public interface ReorderListener {

    /**
     * Called after a and b have traded places within their parent.
     */
    void swapped(Expandable a, Expandable b);

    /**
     * Called when the children of the given element were reordered.
     *
     * @param element element which contains the children
     */
    void reordered(Expandable element);
}
