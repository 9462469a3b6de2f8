/*
 * Represents one contour line at a given z value and level as an unordered collection of segments.
 * The segments are kept as two parallel lists, where index i of from and to forms one segment.
 * getLines returns the raw segments, while getSingleLines joins segments that share endpoints into
 * point chains and caches them until a later add marks the cache stale. Equality and hashing use z
 * and level, but ordering uses level alone.
 */
package de.syvalio.graph.plugins.isoline.core.isoline.et;

import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLine;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class IsoLine implements IIsoLine {

    private final float z;
    private final List<Point2D> from;
    private final List<Point2D> to;
    private final int level;
    private Color color;
    /**
     * Set by every add that stores a segment; cleared once generateSingleLines has rebuilt the
     * cached chains.
     */
    private boolean changed;
    private Set<List<Point2D>> lines;

    public IsoLine(float z, int level, Color color) {
        this.z = z;
        this.color = color;
        this.from = new ArrayList<>();
        this.to = new ArrayList<>();
        this.level = level;
        changed = true;
    }

    @Override
    public void addValue(float x1, float y1, float x2, float y2) {
        addValue(new Point2D.Float(x1, y1), new Point2D.Float(x2, y2));
    }

    @Override
    public void addValue(Point2D from, Point2D to) {
        this.from.add(from);
        this.to.add(to);
        changed = true;
    }

    /**
     * Treats the points as a polygon outline: A, B, C yields AB, BC and the closing CA. Two points
     * give the single segment AB with no closing edge; fewer than two add nothing and leave the
     * cache valid.
     */
    @Override
    public void addValues(List<Point2D> values) {
        int size = values.size();
        if ( size > 1 ) {
            for ( int i = 0; i < size-1; i++) {
                from.add(values.get(i));
                to.add(values.get(i+1));
            }
            if ( size > 2 ) {
                from.add(values.get(size-1));
                to.add(values.get(0));
            }
            changed = true;
        }
    }

    @Override
    public Set<Line2D> getLines() {
        // A capacity of four thirds the segment count lets the set hold every segment under the
        // default 0.75 load factor without resizing.
        Set<Line2D> lines = new HashSet<>(from.size()*4/3);
        for ( int i = 0; i < from.size(); i++ ) {
            lines.add(new Line2D.Float(from.get(i), to.get(i)));
        }
        return lines;
    }

    @Override
    public Set<List<Point2D>> getSingleLines() {
        // Returns the cached set itself, not a copy.
        if ( changed ) generateSingleLines();
        return lines;
    }

    /**
     * Works on copies so the stored segments stay intact. Each round seeds a chain with the first
     * remaining segment, then scans the rest from the end, so removing index i never shifts an
     * unvisited index. Any segment sharing a coordinate-equal point with either end of the chain
     * is attached, and passes repeat until one attaches nothing. Example: segments AB, CD, BC seed
     * A-B, then BC gives A-B-C and CD gives A-B-C-D. A closed outline ends with its start point
     * repeated.
     */
    private void generateSingleLines() {
        List<Point2D> from = new ArrayList<>(this.from);
        List<Point2D> to = new ArrayList<>(this.to);
        Set<List<Point2D>> donelists = new HashSet<>(this.from.size());
        while ( !from.isEmpty() ) {
            List<Point2D> tmp = new ArrayList<>(4);
            tmp.add(from.remove(0));
            tmp.add(to.remove(0));
            boolean done = false;
            while ( !done ) {
                done = true;
                for ( int i = from.size()-1; i >= 0; i-- ) {
                    boolean found = false;
                    if ( Objects.equals(tmp.get(0), from.get(i)) ) {
                        tmp.add(0, to.get(i));
                        done = false;
                        found = true;
                    } else
                    if ( Objects.equals(tmp.get(0), to.get(i)) ) {
                        tmp.add(0, from.get(i));
                        done = false;
                        found = true;
                    } else
                    if ( Objects.equals(tmp.get(tmp.size()-1), from.get(i)) ) {
                        tmp.add(to.get(i));
                        done = false;
                        found = true;
                    } else
                    if ( Objects.equals(tmp.get(tmp.size()-1), to.get(i)) ) {
                        tmp.add(from.get(i));
                        done = false;
                        found = true;
                    }
                    if ( found ) {
                        from.remove(i);
                        to.remove(i);
                    }
                }
            }
            // Chains are Lists, so two chains with the same points in the same order collapse into
            // one entry.
            donelists.add(tmp);
        }
        this.lines = donelists;
        changed = false;
    }

    @Override
    public float getZValue() {
        return z;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IsoLine)) return false;
        IsoLine isoLine = (IsoLine) o;
        return Float.compare(isoLine.z, z) == 0 && level == isoLine.level;
    }

    @Override
    public int hashCode() {
        return Objects.hash(z, level);
    }

    /**
     * Compares by level only, so two lines with equal level but different z compare as equal even
     * though equals tells them apart.
     */
    @Override
    public int compareTo(@NotNull IIsoLine o) {
        return Integer.compare(level, o.getLevel());
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

}
