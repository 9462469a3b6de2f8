/*
 * Wraps a chart-tree node as a SimpleTreeElement. The constructor tags the element with the chart
 * key and the plugin id, adds a help id for pages, charts and series, and adds one child element
 * per child node, built through the inherited from method. Finally it links the node back to this
 * element. Expansion, child and selectable state are read from and written to the wrapped node, so
 * that state lives only in the node.
 */
package de.syvalio.graph.plugins.chart.core.chart.et;

import de.syvalio.graph.main.plugins.dt.SimpleTreeElement;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.ICase;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.chart.core.chart.IRoot;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ChartTreeElement extends SimpleTreeElement {
    public ChartTreeElement(@NotNull Expandable value) {
        super(ChartTreeKey.CHART, value);
        setValue(ChartTreeKey.PLUGIN, "chartplugin");
        // The branches are tested in order, so an object implementing several of these interfaces
        // takes the first matching branch.
        if (value instanceof IPage) {
            setValue(ChartTreeKey.HELP_ID, "trHauptfensterMainWindow_pre:sec:current");
            IPage p = (IPage) value;
            for (IChart chart : p.getCharts()) {
                addChild(chart);
            }
        } else if (value instanceof IChart) {
            setValue(ChartTreeKey.HELP_ID, "trHauptfensterMainWindow_sec:currentDiagram");
            IChart p = (IChart) value;
            for (ISeries series : p.getSeries()) {
                addChild(series);
            }
        } else if (value instanceof ISeries) {
            setValue(ChartTreeKey.HELP_ID, "trHauptfensterMainWindow_sec:currentDiagram");
        } else if (value instanceof IRoot) {
            // Root children come in two groups: all cases first, then all pages.
            IRoot root = (IRoot) value;
            for (ICase iCase : root.getCases()) {
                addChild(iCase);
            }
            for (IPage page : root.getPages()) {
                addChild(page);
            }
        } else if (value instanceof ICase) {
            ICase iCase = (ICase) value;
            for (IPage page : iCase.getPages()) {
                addChild(page);
            }
        }
        // Once linked, a rename of a node that calls updateName reaches this element.
        value.setTreeElement(this);
    }

    private void addChild(Expandable expandable) {
        add(from(expandable));
    }

    @Override
    public boolean isExpanded() {
        return value.isExpanded();
    }

    @Override
    public void setExpanded(boolean expanded) {
        value.setExpanded(expanded);
    }

    @Override
    public void setHasChild(boolean hasChild) {
        value.setHasChild(hasChild);
    }

    @Override
    public boolean hasChild() {
        return value.hasChild();
    }

    @Override
    public boolean isSelectable() {
        return value.isSelectable();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChartTreeElement)) return false;
        ChartTreeElement that = (ChartTreeElement) o;
        // Elements are equal when their wrapped nodes are equal; for Case and Page this means the
        // same instance, since their equals compare per-instance numbers.
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
