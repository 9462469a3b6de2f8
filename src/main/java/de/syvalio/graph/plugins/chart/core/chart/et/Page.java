/*
 * Page node that keeps its charts in a copy-on-write list and exposes them read-only through
 * getCharts, while addChart, removeChart and swap change the list. swap exchanges two positions
 * and then tells each registered ReorderListener which two charts moved. Equality is per instance,
 * through a number taken from a static counter. clear calls clear on each chart before emptying
 * the list, and setName also renames the linked tree element.
 */
package de.syvalio.graph.plugins.chart.core.chart.et;

import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.chart.core.chart.ReorderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class Page extends DefaultExpandable implements IPage {

    private static final AtomicInteger HASH_COUNTER = new AtomicInteger(0);
    /**
     * CopyOnWriteArrayList lets clear iterate while other code adds or removes charts without a
     * ConcurrentModificationException; each write copies the backing array.
     */
    private final List<IChart> charts = new CopyOnWriteArrayList<>();
    /**
     * A read-only view over the same list, so callers see later changes but cannot make them.
     */
    private final List<IChart> unmodifiableCharts = Collections.unmodifiableList(charts);
    private String name;
    private boolean expanded = true;
    private boolean expand;
    /**
     * Starts true, while expand starts false, so mayExpand reports false until set.
     */
    private boolean hasChild = true;
    /**
     * Drawn once per instance and used for both equals and hashCode, so two pages are equal only
     * when they are the same instance.
     */
    private final int hash = HASH_COUNTER.incrementAndGet();
    private boolean selectable = true;
    /**
     * A concurrent queue lets listeners be added or removed while notifySwapListeners walks it.
     */
    private final ConcurrentLinkedQueue<ReorderListener> listeners = new ConcurrentLinkedQueue<>();
    /**
     * Stored here as well as in DefaultExpandable; getDataLocation returns this field.
     */
    private final IDataLocation dataLocation;

    public Page(String name, IDataLocation dataLocation) {
        super(dataLocation);
        this.name = name;
        this.dataLocation = dataLocation;
    }

    @Override
    public List<IChart> getCharts() {
        return unmodifiableCharts;
    }

    @Override
    public @NotNull Iterator<Expandable> iterator() {
        return new ArrayList<Expandable>(charts).iterator();
    }

    @Override
    public void addChart(IChart chart) {
        charts.add(chart);
    }

    @Override
    public void addChart(int index, IChart chart) {
        // The index must lie between 0 and the current size, or the list throws
        // IndexOutOfBoundsException.
        charts.add(index, chart);
    }

    @Override
    public void removeChart(IChart chart) {
        // Removes only the first occurrence, matched with the chart's equals.
        this.charts.remove(chart);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String s) {
        name = s;
        // Pushes the name to the linked tree element, if one is set.
        updateName(s);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean mayExpand() {
        return expand;
    }

    @Override
    public void mayExpand(boolean expand) {
        this.expand = expand;
    }

    @Override
    public void clear() {
        for (IChart chart : charts) {
            chart.clear();
        }
        charts.clear();
    }

    @Override
    public IDataLocation getDataLocation() {
        return dataLocation;
    }

    @Override
    public void swap(Integer first, Integer second) {
        // Both reads happen before any write, so an out-of-range index throws before the list
        // changes; a null index throws NullPointerException on unboxing.
        IChart firstChart = charts.get(first);
        IChart secondChart = charts.get(second);
        charts.set(first, secondChart);
        charts.set(second, firstChart);
        // Example: with [A, B, C], swap(0, 2) gives [C, B, A], and listeners then receive (A, C);
        // swapping a position with itself leaves the order unchanged but still notifies with (A,
        // A).
        notifySwapListeners(firstChart, secondChart);
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    @Override
    public boolean hasChild() {
        return hasChild;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Page)) return false;
        Page page = (Page) o;
        return hash == page.hash;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public void addListener(ReorderListener changed) {
        listeners.add(changed);
    }

    @Override
    public void removeListener(ReorderListener changed) {
        listeners.remove(changed);
    }

    private void notifySwapListeners(Expandable first, Expandable second) {
        // Each listener gets swapped(first, second); reordered is never called from this class.
        listeners.forEach(changed -> changed.swapped(first, second));
    }
}
