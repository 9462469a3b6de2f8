/*
 * Abstract base for chart-tree nodes that stores the data location and the linked tree element.
 */
package de.syvalio.graph.plugins.chart.core.chart.et;

import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;

import org.jetbrains.annotations.Nullable;

public abstract class DefaultExpandable implements Expandable {


    private ITreeElement treeElement;
    private final IDataLocation dataLocation;

    protected DefaultExpandable(IDataLocation dataLocation) {

        this.dataLocation = dataLocation;
    }

    @Override
    public IDataLocation getDataLocation() {
        return dataLocation;
    }

    @Override
    public void setTreeElement(ITreeElement treeElement) {
        this.treeElement = treeElement;
    }

    /**
     * Null until setTreeElement is called, which the ChartTreeElement constructor does.
     */
    @Override
    public @Nullable ITreeElement getTreeElement() {
        return treeElement;
    }

    /**
     * Before a tree element is linked, a name change stays local to the node.
     */
    protected void updateName(String name) {
        if (treeElement != null) treeElement.setName(name);
    }
}
