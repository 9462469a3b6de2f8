/*
 * Represents the top node of a chart tree for one data location, holding lists of cases and pages.
 * Its name, string form, 1D flag, data check and equality all come from that data location.
 * Iteration yields a copied list of the cases followed by the pages, and clear cascades into every
 * child before emptying both lists.
 */
package de.syvalio.graph.plugins.chart.core.chart.et;

import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.ICase;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.chart.core.chart.IRoot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class Root extends DefaultExpandable implements IRoot {

    private final List<ICase> cases;
    private final IDataLocation dataLocation;
    private final List<IPage> pages;
    /**
     * Current expansion state of the node; separate from the expand flag below, which records
     * whether the node may be expanded at all. Both start as true.
     */
    private boolean expanded;
    private boolean expand;

    public Root(IDataLocation dataLocation) {
        super(dataLocation);
        this.expanded = true;
        this.expand = true;
        this.cases = new ArrayList<>();
        this.pages = new ArrayList<>();
        this.dataLocation = dataLocation;
    }

    @Override
    public String getName() {
        return dataLocation.getFileName();
    }

    @Override
    public void addCase(final ICase iCase) {
        cases.add(iCase);
    }

    @Override
    public void removePage(IPage page) {
        pages.remove(page);
    }

    @Override
    public List<IPage> getPages() {
        // Returns the internal list itself, so callers adding or removing pages through it change
        // this root directly.
        return pages;
    }

    @Override
    public void addPage(IPage page) {
        pages.add(page);
    }

    @Override
    public String toString() {
        return dataLocation.getFileName();
    }

    @Override
    public void removeCase(final ICase iCase) {
        cases.remove(iCase);
    }

    @Override
    public List<ICase> getCases() {
        return cases;
    }

    @NotNull
    @Override
    public Iterator<Expandable> iterator() {
        // Copies the cases into a fresh list and appends the pages, so iteration order is cases
        // first, then pages. Because the iterator walks this copy, adding or removing children
        // during iteration does not disturb it.
        final List<Expandable> expandables = new ArrayList<>(cases);
        expandables.addAll(pages);
        return expandables.iterator();
    }

    @Override
    public IDataLocation getDataLocation() {
        return dataLocation;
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
    public void mayExpand(boolean expand) {
        this.expand = expand;
    }

    @Override
    public boolean mayExpand() {
        return expand;
    }

    @Override
    public void setHasChild(boolean hasChild) {
       // always set true.
    }

    @Override
    public boolean hasChild() {
        // A root always reports children, even with empty case and page lists, so it is always
        // shown as expandable.
        return true;
    }

    @Override
    public boolean is1D() {
        return dataLocation.is1D();
    }

    @Override
    public boolean dataExists() {
        // Checks the file on disk at each call rather than caching the result.
        return dataLocation.getFile().exists();
    }

    @Override
    public void clear() {
        // Each child is cleared inside the loops, and the lists are emptied only afterwards;
        // removing entries while iterating over them would throw a
        // ConcurrentModificationException.
        for (final ICase aCase : cases) {
            aCase.clear();
        }

        for (IPage page : pages) {
            page.clear();
        }

        cases.clear();
        pages.clear();
    }

    @Override
    public boolean equalsInTree(Object o) {
        if (this == o) return true;
        if (!(o instanceof Root)) return false;
        Root that = (Root) o;
        // Delegates to the data location's own tree comparison rather than its equals, so this can
        // match roots that equals below would treat as different.
        return dataLocation.equalsInTree(that.dataLocation);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Root)) return false;
        Root that = (Root) o;
        // Equality ignores cases, pages and expansion state: two roots over equal data locations
        // are equal even with different children, and hashCode is built from the same single
        // field.
        return Objects.equals(dataLocation, that.dataLocation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataLocation);
    }
}
