/*
 * Walks the items of series 0 of a JFreeChart XYDataset by a position that the caller checks with
 * hasNext and moves with next. Instances order by the x value at their current position, so
 * sorting a list of them puts the one with the smallest pending x first. Equality and hashing use
 * the dataset and the position instead, not the x value.
 */
package de.syvalio.graph.plugins.chart.core.export;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jfree.data.xy.XYDataset;

public class XYDatasetIterator implements Comparable<XYDatasetIterator>
{
    private final XYDataset dataset;
    private int             index;

    public XYDatasetIterator(XYDataset dataset)
    {
        this.dataset = dataset;

        index = 0;
    }

    public boolean hasNext()
    {
        // Only series 0 of the dataset is counted; any further series in the same dataset are
        // never visited.
        return (index < dataset.getItemCount(0));
    }

    public void next()
    {
        index++;
    }

    public Number getX()
    {
        return dataset.getX(0, index);
    }

    public Number getY()
    {
        return dataset.getY(0, index);
    }

    public int getIndex()
    {
        return index;
    }

    @Override
    public int compareTo(@NotNull XYDatasetIterator o)
    {
        // Both sides must still have items, since getX reads the item at the current index.
        if (o != null) {
            double d1 = getX().doubleValue();
            double d2 = o.getX().doubleValue();
            return Double.compare(d1, d2);
        }
        else {
            return 1;
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof XYDatasetIterator))
            return false;

        XYDatasetIterator that = (XYDatasetIterator)o;

        if (index != that.index)
            return false;
        if (!Objects.equals(dataset, that.dataset))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = (dataset != null ? dataset.hashCode() : 0);
        result = 31 * result + index;
        return result;
    }
}
