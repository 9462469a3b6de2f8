/*
 * Case node implementation that holds the pages of one case of a data location. Each instance
 * draws a number from a static counter and uses it for both equals and hashCode, so two cases with
 * identical names and data are still unequal. Iteration walks a snapshot of the pages, and clear
 * calls clear on each page before emptying the list. INVALID_CASE is a shared placeholder with
 * null fields and case number -1.
 */
package de.syvalio.graph.plugins.chart.core.chart.et;

import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.ICase;
import de.syvalio.graph.plugins.chart.core.chart.IPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class Case extends DefaultExpandable implements ICase {
    /**
     * incrementAndGet gives distinct numbers even when cases are built on several threads.
     */
    private static final AtomicInteger HASH_COUNTER = new AtomicInteger(0);
    private final String dataName;
    private final List<IPage> pages = new ArrayList<>();
    /**
     * Stored here as well as in DefaultExpandable; getDataLocation returns this field.
     */
    private final IDataLocation dataLocation;
    private String caseName;
    private final int caseNumber;
    private boolean validCase;
    private boolean expanded = true;
    /**
     * Starts false, so mayExpand reports false until set, unlike the interface default of true.
     */
    private boolean expand;
    private boolean hasChild;
    /**
     * Static fields initialize in order, so INVALID_CASE is built right after the counter and
     * takes 1, and the first case built by callers takes 2.
     */
    private final int hash = HASH_COUNTER.incrementAndGet();
    public static final Case INVALID_CASE = new Case(null, null, null, -1, false);

    /**
     * Null arguments are accepted, as INVALID_CASE shows.
     */
    public Case(IDataLocation dataLocation, String caseName, String dataName, int caseNumber, boolean validCase) {
        super(dataLocation);
        this.caseName = caseName;
        this.dataName = dataName;
        this.caseNumber = caseNumber;
        this.validCase = validCase;
        this.dataLocation = dataLocation;
    }

    @Override
    public boolean isValidCase() {
        return validCase;
    }

    @Override
    public String toString() {
        return caseName;
    }

    @Override
    public void addPage(IPage page) {
        pages.add(page);
    }

    @Override
    public int getCaseNumber() {
        return caseNumber;
    }

    @Override
    public void removePage(IPage page) {
        pages.remove(page);
    }

    @Override
    public List<IPage> getPages() {
        // Returns the live list, so a caller's changes alter this case directly.
        return pages;
    }

    @Override
    public @NotNull Iterator<Expandable> iterator() {
        // A snapshot copy lets callers add or remove pages while iterating without a
        // ConcurrentModificationException.
        return new ArrayList<Expandable>(pages).iterator();
    }

    @Override
    public String getName() {
        return caseName;
    }

    @Override
    public String getDataName() {
        return dataName;
    }

    @Override
    public IDataLocation getDataLocation() {
        return dataLocation;
    }

    @Override
    public void mayExpand(boolean expand) {
        this.expand = expand;
    }

    @Override
    public void clear() {
        // Each page is cleared first, and only then is the list emptied.
        for (IPage page : pages) {
            page.clear();
        }
        pages.clear();
    }

    @Override
    public boolean mayExpand() {
        return expand;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * The argument is ignored because hasChild below always answers true.
     */
    @Override
    public void setHasChild(boolean hasChild) {

    }

    @Override
    public boolean hasChild() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Case)) return false;
        Case aCase = (Case) o;
        // Only the instance number is compared, so equality matches identity; names, data and
        // pages play no part.
        return hash == aCase.hash;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
