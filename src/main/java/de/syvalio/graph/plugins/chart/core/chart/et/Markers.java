/*
 * Value object for a set of double marker values with a label, color, stroke id, stroke width and
 * legend flag. equals and hashCode cover all six fields, so separate instances with the same
 * values compare equal. clone gives the copy its own set, so later changes to one set do not reach
 * the other. Reads and writes of the set lock on the set object itself.
 */
package de.syvalio.graph.plugins.chart.core.chart.et;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Markers implements Cloneable {
    private static final Logger logger = LoggerFactory.getLogger(Markers.class);

    /**
     * Not final because clone must give the copy its own set; elsewhere it is only changed in
     * place, so the lock object stays the same.
     */
    private HashSet<Double> markers;
    private String label;
    private Color color;
    private float strokeWidth;
    private int strokeID;
    private boolean legendEnabled;

    public Markers() {
        // Starts with an empty set (initial capacity 4), an empty label, no color and the legend
        // off.
        this(new HashSet<>(4), "", null, false);
    }

    public Markers(@NotNull Collection<Double> marker, @NotNull String label, Color color, boolean legendEnabled) {
        this.label = label;
        this.legendEnabled = legendEnabled;
        // The collection is copied, so later changes to the caller's collection do not reach this
        // object; duplicates collapse, for example [1.0, 1.0, 2.0] gives two markers.
        this.markers = new HashSet<>(marker);
        this.color = color;
        // Default stroke is id 0 with width 1.
        strokeID = 0;
        strokeWidth = 1f;
    }

    /**
     * Returns the live set, not a copy; the lock covers only the read of the field.
     */
    public Set<Double> getMarkers() {
        synchronized (markers) {
            return markers;
        }
    }

    public void setMarkers(@NotNull Collection<Double> markers) {
        synchronized (this.markers) {
            // Passing the set returned by getMarkers empties it, because it is cleared before the
            // copy.
            this.markers.clear();
            this.markers.addAll(markers);
        }
    }

    public int getStrokeID() {
        return strokeID;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStroke(int id, float width) {
        this.strokeID = id;
        this.strokeWidth = width;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(@NotNull Color color) {
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(@NotNull String label) {
        this.label = label;
    }

    public boolean isLegendEnabled() {
        return legendEnabled;
    }

    public void setLegendEnabled(boolean legendEnabled) {
        this.legendEnabled = legendEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Markers)) {
            return false;
        }

        Markers markers1 = (Markers) o;

        if (legendEnabled != markers1.legendEnabled) {
            return false;
        }
        if (strokeID != markers1.strokeID) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and tells 0.0f apart from -0.0f.
        if (Float.compare(markers1.strokeWidth, strokeWidth) != 0) {
            return false;
        }
        if (!Objects.equals(color, markers1.color)) {
            return false;
        }
        if (!Objects.equals(label, markers1.label)) {
            return false;
        }
        return Objects.equals(markers, markers1.markers);

    }

    @Override
    public int hashCode() {
        int  result = markers.hashCode();
        // Relies on label being non-null, as the constructor and setter annotate.
        result = 31 * result + label.hashCode();
        result = 31 * result + (color != null ? color.hashCode() : 0);
        // -0.0f == +0.0f is true in Java, so both zero widths hash to 0; this stays consistent
        // with equals.
        result = 31 * result + (strokeWidth != +0.0f ? Float.floatToIntBits(strokeWidth) : 0);
        result = 31 * result + strokeID;
        result = 31 * result + (legendEnabled ? 1 : 0);
        return result;
    }

    @Override
    public Markers clone() {
        // Stays null only if cloning were refused, and Object.clone does not refuse a class that
        // implements Cloneable.
        Markers clone = null;
        try {
            clone = (Markers) super.clone();
            // the clone needs its own set, super.clone() shares it with this instance
            clone.markers = (HashSet<Double>) markers.clone();
        } catch (CloneNotSupportedException e) {
            logger.error(e.getMessage(), e);
        }
        return clone;
    }
}
