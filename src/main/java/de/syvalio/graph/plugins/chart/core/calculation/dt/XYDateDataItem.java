/*
 * An XYDataItem that also carries a long timestamp, which takes part in ordering, equality and
 * hashing alongside the inherited x and y.
 */
package de.syvalio.graph.plugins.chart.core.calculation.dt;

import java.util.Objects;

import org.jfree.data.xy.XYDataItem;

public class XYDateDataItem extends XYDataItem {
    private static final long serialVersionUID = -8627140233186765282L;
    private final long date;

    public XYDateDataItem(Number x, Number y, long date) {
        super(x, y);
        this.date = date;
    }

    public XYDateDataItem(double x, double y, long date) {
        super(x, y);
        this.date = date;
    }

    public long getTime() {
        return date;
    }

    /**
     * Between two XYDateDataItems only the dates count, so items with equal dates compare as 0
     * even when x or y differ and equals is false; against any other item the superclass order
     * applies.
     */
    public @Override int compareTo(Object o1) {
        final int result;
        if (o1 instanceof XYDateDataItem) {
            XYDateDataItem dataItem = (XYDateDataItem) o1;
            result = Long.compare(this.date, dataItem.date);
        } else {
            result = super.compareTo(o1);
        }
        return result;
    }

    public @Override boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XYDateDataItem)) return false;
        if (!super.equals(o)) return false;
        XYDateDataItem that = (XYDateDataItem) o;
        return this.date == that.date;
    }

    public @Override int hashCode() {
        return Objects.hash(super.hashCode(), this.date);
    }

    public @Override Object clone() {
        return super.clone();
    }
}
