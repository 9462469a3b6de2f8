/*
 * Contract shared by the chart tree nodes (root, case, page, chart, series): a node iterates over
 * its child nodes and keeps expansion flags, a name, a linked tree element, a level number and a
 * data location.
 */
package de.syvalio.graph.plugins.chart.core.chart;

import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.main.plugins.ITreeElement;

public interface Expandable extends Iterable<Expandable> {

    boolean isExpanded();

    void setExpanded(boolean state);

    void setHasChild(boolean state);

    boolean hasChild();

    /**
     * By default expansion is allowed, and the matching setter does nothing; an implementation
     * must override both to track the flag.
     */
    default boolean mayExpand() {
        return true;
    }

    default void mayExpand(boolean state) {

    }

    String getName();

    void setName(String name);

    void setTreeElement(ITreeElement treeElement);

    ITreeElement getTreeElement();

    int getIntLevel();

    IDataLocation getDataLocation();

    default boolean isSelectable() {
        return true;
    }

    default void setSelectable(boolean selectable) {

    }

}
