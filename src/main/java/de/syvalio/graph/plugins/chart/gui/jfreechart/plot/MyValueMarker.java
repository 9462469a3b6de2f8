/*
 * A JFreeChart value marker that also acts as its own legend source, holding at most one legend
 * entry: a short horizontal line in the marker's stroke and paint, labelled with the marker's
 * name. Each rebuild of the entry fires a marker change event so that listeners redraw. An empty
 * name leaves the legend empty. The paint and stroke overrides keep the current legend item's line
 * in step with the marker.
 */
package de.syvalio.graph.plugins.chart.gui.jfreechart.plot;

import de.syvalio.graph.plugins.chart.core.chart.uc.StrokeUtils;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.Iterator;
import java.util.Objects;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.event.MarkerChangeEvent;
import org.jfree.chart.plot.ValueMarker;

public class MyValueMarker extends ValueMarker implements LegendItemSource {

    private static final long serialVersionUID = 5228253140531176086L;

    /**
     * Holds zero or one item. getLegendItems returns this same object, so callers see later
     * rebuilds without fetching it again.
     */
    private LegendItemCollection legend = new LegendItemCollection();
    private LegendItem legendItem;
    /**
     * Empty by default, which means no legend entry until a non-empty name is set.
     */
    private String name = "";

    public MyValueMarker(double value, Paint paint, Stroke stroke) {
        super(value, paint, stroke);
        setLegendItem(name);
    }

    public MyValueMarker(double value, Paint paint, Stroke stroke, String name) {
        super(value, paint, stroke);
        Objects.requireNonNull(name, "name should not be null");
        this.name = name;
        setLegendItem(name);
    }

    public MyValueMarker(double value, Paint paint, Stroke stroke, Paint outlinePaint, Stroke outlineStroke,
                         float alpha) {
        super(value, paint, stroke, outlinePaint, outlineStroke, alpha);
        setLegendItem(name);
    }

    /**
     * A null name is ignored, and setting the same name again skips the rebuild and the change
     * event.
     */
    public void setName(String name) {
        if (name != null)
            if (!Objects.equals(this.name, name)) {
                this.name = name;
                setLegendItem(name);
            }
    }

    /**
     * Removing every existing item first means repeated calls never leave more than one entry.
     */
    private void setLegendItem(String name) {
        Iterator iterator = this.legend.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
        if (!name.isEmpty()) {
            // The line runs from -7 to 7, which gives a 14 unit sample centred on the legend
            // symbol position.
            this.legendItem = new LegendItem(name, null, null, null, new Line2D.Double(-7, 0, 7, 0), getStroke(), getPaint());
            this.legend.add(this.legendItem);
        }
        // The event fires even when the name is empty, so removing the entry also triggers a
        // redraw.
        notifyListeners(new MarkerChangeEvent(this));
    }

    public String getName() {
        return name;
    }

    public void setColor(Paint color) {
        setPaint(color);
    }

    /**
     * Paints that are not a plain Color, such as gradients, are reported as blue.
     */
    public Color getColor() {
        Paint paint = getPaint();
        if (paint instanceof Color) {
            return (Color) paint;
        } else {
            return Color.BLUE;
        }
    }

    @Override
    public void setStroke(Stroke stroke) {
        super.setStroke(stroke);
        // legendItem stays null until a non-empty name has been set.
        if (this.legendItem != null) {
            this.legendItem.setLineStroke(stroke);
        }
    }

    @Override
    public void setPaint(Paint paint) {
        super.setPaint(paint);
        if (this.legendItem != null) {
            this.legendItem.setLinePaint(paint);
        }
    }

    @Override
    public LegendItemCollection getLegendItems() {
        return this.legend;
    }

    public int getStrokeID() {
        return StrokeUtils.getStrokeID(getStroke());
    }

    public double getStrokeWidth() {
        return StrokeUtils.getStrokeWidth(getStroke());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MyValueMarker clone = (MyValueMarker) super.clone();
        // Gives the clone its own collection object, so later rebuilds of one marker's legend do
        // not clear the other's.
        clone.legend = (LegendItemCollection) this.legend.clone();
        setLegendItem(this.name);
        return clone;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MyValueMarker{");
        sb.append("name='").append(name).append('\'');
        sb.append("value='").append(getValue()).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
