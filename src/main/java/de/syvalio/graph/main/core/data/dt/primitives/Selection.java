package de.syvalio.graph.main.core.data.dt.primitives;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.Objects;
import java.util.TreeSet;

/**
 * Immutable geometrical class to hold simple geometrical relations.
 */
public class Selection {
    /**
     * Coordinates are inclusive cell indices, so a single cell has start equal to end and every
     * length is at least one.
     */
    private final int xstart;
    private final int ystart;
    private final int xend;
    private final int yend;

    public Selection(int xstart, int ystart, int xend, int yend) {
        // Start equal to end is allowed and means one cell; only an end before its start is
        // rejected.
        if (xstart > xend || ystart > yend) throw new IllegalArgumentException("MyPoint has negative size");
        this.xstart = xstart;
        this.ystart = ystart;
        this.xend = xend;
        this.yend = yend;
    }

    /**
     * Moves every coordinate down by offset and clamps at zero, for example (2,3) -> (5,6) with
     * offset 4 gives (0,0) -> (1,2). Clamping each value keeps start <= end, so the constructor
     * cannot throw here.
     */
    public Selection setOffset(int offset) {
        return new Selection(
                Math.max(this.xstart - offset, 0),
                Math.max(this.ystart - offset, 0),
                Math.max(this.xend - offset, 0),
                Math.max(this.yend - offset, 0));
    }

    /**
     * Width and height count cells, so the end is start + size - 1: xstart 2 with width 3 ends at
     * 4. A size of zero or less gives an end before the start and the constructor throws.
     */
    public static Selection of(int xstart, int ystart, int width, int height) {
        return new Selection(xstart, ystart, xstart + width - 1, ystart + height - 1);
    }

    /**
     * Unlike the int variant this never throws for small or negative sizes, because getEnd never
     * returns less than the rounded start.
     */
    public static Selection of(float xstart, float ystart, float width, float height) {

        int xs = Math.round(xstart);
        int xe = getEnd(xstart, width);

        int ys = Math.round(ystart);
        int ye = getEnd(ystart, height);
        return new Selection(xs, ys, xe, ye);
    }

    /**
     * Rounds the inclusive end and falls back to the rounded start when the end would lie before
     * the start. Example: start 2.0, width 0.4 gives round(1.4) = 1 < 2, so the end becomes 2 and
     * the selection keeps one cell. Any int end that is not below start is at least round(start).
     */
    private static int getEnd(float start, float width) {
        int xe = Math.round(start + width - 1);
        if (xe < start) {
            xe = Math.round(start);
        }
        return xe;
    }

    public int getXstart() {
        return xstart;
    }

    public int getYstart() {
        return ystart;
    }

    public int getXend() {
        return xend;
    }

    public int getYend() {
        return yend;
    }

    public int getXLength() {
        return this.xend - this.xstart + 1;
    }

    public int getYLength() {
        return this.yend - this.ystart + 1;
    }

    int getCellCount() {
        return getXLength() * getYLength();
    }

    /**
     * Both bounds are inclusive on each axis.
     */
    public boolean contains(int x, int y) {
        boolean b1 = x >= xstart && x <= xend;
        boolean b2 = y >= ystart && y <= yend;
        return b1 && b2;
    }

    /**
     * Not touching intersection check of two rectangles.
     *
     * @param p The other rectangle for intersection.
     * @return true if both rectangles intersect somehow
     */
    public boolean intersects(Selection p) {
        // Shared edge cells count as an intersection; rectangles that are only adjacent (one's end
        // + 1 equals the other's start) do not intersect.
        return this.getCellCount() != 0 && p.getCellCount() != 0 && p.xend >= this.xstart && p.yend >= this.ystart && p.xstart <= this.xend && p.ystart <= this.yend;
    }

    @Override
    public String toString() {
        return "(" + xstart + "," + ystart + ") -> (" + xend + "," + yend + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Selection)) return false;
        Selection myPoint = (Selection) o;
        return xstart == myPoint.xstart && ystart == myPoint.ystart && xend == myPoint.xend && yend == myPoint.yend;
    }

    @Override
    public int hashCode() {
        return Objects.hash(xstart, ystart, xend, yend);
    }

    /**
     * True for equal selections, for a contact count of exactly 2, or when point meets the area
     * grown by one cell on every side, which also includes diagonal neighbours.
     */
    public boolean touches(Selection point) {
        if (Objects.equals(this, point)) {
            return true;
        }
        if (this.contactPoints(point) == 2) {
            return true;
        }
        // The grown area may have negative coordinates; the constructor accepts them.
        Selection searchArea = new Selection(this.xstart - 1, this.ystart - 1, this.xend + 1, this.yend + 1);
        int contactPoints = searchArea.contactPoints(point);
        // if it has only one cell the maximum number of contact points is one because it can not overlap with itself
        if (this.getCellCount() == 1 || point.getCellCount() == 1) {
            return contactPoints >= 1;
        }
        // more than two cells form a border means you have a border of 2 cells+, thus 4 >= contactPoints >= 2.
        // But if they are small they still touch, as they are no membrane
        return contactPoints > 1;
    }

    /**
     * Find contact points between two colliding MyPoints. Negative points don't throw an exception.
     * <ul>
     * <li>0: Not in contact with each other</li>
     * <li>1: Overlap restrained to one cell</li>
     * <li>2: In contact with each other without any overlap</li>
     * <li>3: One dimension completely overlaping, another only touching</li>
     * <li>4: Same dimensions and therefore perfectly overlapping</li>
     * </ul>
     *
     * @param p The other marker to compare to.
     * @return number of contact points.
     */
    int contactPoints(Selection p) {
        // Equality is checked first, so identical selections give 4 even though the later scoring
        // could give less.
        if (this.equals(p)) {
            // connected perfectly identical
            return 4;
        }
        // For intersecting, non-equal selections the result is the sum of two checks and lies
        // between 1 and 4. Only the first matching edge comparison in each chain counts. Example:
        // this (0,0) -> (3,3) and p (0,0) -> (1,1) share no opposite edge (+2) and share the start
        // with different sizes (+2), giving 4.
        if (this.intersects(p)) {
            // overlapping
            int count = 0;
            // 2 fully touching points
            if (this.xstart == p.xend) {
                count++;
            } else if (this.xend == p.xstart) {
                count++;
            } else if (this.ystart == p.yend) {
                count++;
            } else if (this.yend == p.ystart) {
                count++;
            } else {
                // 2 for sure, x and y only touching or overlapping, otherwise the intersect would have found
                count += 2;
            }
            // complete line touching, but only a single point in the end
            if (this.xstart == p.xstart) {
                if (count == 2 && (this.getYLength() != p.getYLength() || this.getXLength() != p.getXLength())) {
                    count += 2;
                } else {
                    count += 1;
                }
            } else if (this.ystart == p.ystart) {
                if (count == 2 && (this.getYLength() != p.getYLength() || this.getXLength() != p.getXLength())) {
                    count += 2;
                } else {
                    count += 1;
                }
            } else if (this.xend == p.xend) {
                count += 1;
            } else if (this.yend == p.yend) {
                count += 1;
            } else {
                // whatever sum left is somehow found
                if (this.getCellCount() == 1) {
                    // only happens when a single point is enclosed and we don't know exactly where
                } else {
                    // if we have 2 completely overlapping areas the sum is already 4 and everything otherways is
                    // impossible
                }
            }
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Classifies a selection by comparing its cell lengths; expand uses it to decide which
     * neighbours may be merged.
     */
    private enum Orientation {
        SQUARE {
            @Override
            boolean isSquare() {
                return true;
            }
        },
        HORIZONTAL {
            @Override
            boolean isHorizontal() {
                return true;
            }

            @Override
            boolean isVertical() {
                return false;
            }
        },
        VERTICAL {
            @Override
            boolean isVertical() {
                return true;
            }
        };

        boolean isSquare() {
            return false;
        }

        boolean isHorizontal() {
            return false;
        }

        boolean isVertical() {
            return false;
        }

        static Orientation of(Selection selection) {
            int xLength = selection.getXLength();
            int yLength = selection.getYLength();
            if (xLength == yLength) {
                return SQUARE;
            }
            if (xLength > yLength) {
                return HORIZONTAL;
            } else {
                return VERTICAL;
            }
        }
    }

    /**
     * Returns an empty collection for empty input. Otherwise it folds the sorted selections from
     * left to right, merging each into the running selection when expand allows it.
     */
    public static Collection<Selection> combine(Collection<Selection> points) {
        Collection<Selection> combined = new ArrayList<>();
        if (!points.isEmpty()) {
            // Orders by row start first so that neighbours in the sweep direction follow each
            // other. Entries equal in all four coordinates compare as equal and are dropped by the
            // TreeSet.
            Comparator<Selection> selectionComparator = Comparator.comparingInt(Selection::getYstart)
                    .thenComparing(Selection::getXstart)
                    .thenComparing(Selection::getYend)
                    .thenComparing(Selection::getXend);
            TreeSet<Selection> selections = new TreeSet<>(selectionComparator);
            selections.addAll(points);
            ArrayList<Selection> copy = new ArrayList<>(selections);
            Selection selection = copy.remove(0);
            for (Selection point : copy) {
                Deque<Selection> expand = selection.expand(point);
                // Two results mean no merge: the first is the finished running selection and the
                // second becomes the new running one.
                if (expand.size() == 2) {
                    combined.add(expand.getFirst());
                }
                selection = expand.getLast();
            }
            combined.add(selection);
        }
        return combined;
    }

    /**
     * Remove contact points between two colliding MyPoints. Read the contactPoints Method first!
     * <ul>
     * <li>0: Not in contact with each other (all points, even p)</li>
     * <li>1: nothing removed (all points, even p)</li>
     * <li>2: nothing removed (all points, even p)</li>
     * <li>3 or 4: p is cut out of this, if this is the larger area</li>
     * </ul>
     *
     * @param p The other marker to compare to.
     * @return the remaining parts of this, both areas if nothing was removed, or nothing if they are identical
     */
    public Deque<Selection> remove(Selection p) {
        // The result is empty for equal selections, and also when the contact count is 3 or 4 but
        // this is not larger than p.
        Deque<Selection> points = new ArrayDeque<>(2);
        if (Objects.equals(this, p)) {
            return points;
        }
        int contactPoints = this.contactPoints(p);
        if (contactPoints <= 2) {
            // contactPoints 1 => nothing removed
            // contactPoints 0 => doesn't intersect at all
            points.add(this);
            points.add(p);
        } else if (contactPoints <= 4 && this.getCellCount() > p.getCellCount()) {
            // but small areas then are regarded as surrounding membrane
            int xLength = getXLength();
            int yLength = getYLength();
            int pXLength = p.getXLength();
            int pYLength = p.getYLength();
            if (yLength == pYLength) {
                // substract horizontally
                if (this.xstart == p.xstart && this.ystart == p.ystart) {
                    // top left coord is identical
                    Selection otherPoint = new Selection(p.xend + 1, this.ystart, this.xend, Math.max(this.yend, p.yend));
                    points.add(otherPoint);
                } else if (this.xend == p.xend) {
                    // both end at the right
                    Selection otherPoint = new Selection(this.xstart, this.ystart, this.xend - pXLength, this.yend);
                    points.add(otherPoint);
                } else {
                    // 2 new points needed to cover the removed square
                    Selection upperCover = new Selection(p.xend + 1, this.ystart, this.xend, Math.max(this.yend, p.yend));
                    Selection belowCover = new Selection(this.xstart, this.ystart, p.xstart - 1, this.yend);
                    points.add(upperCover);
                    points.add(belowCover);
                }
            } else if (xLength == pXLength) {
                // substract vertically
                if (this.xstart == p.xstart && this.ystart == p.ystart) {
                    // top left coord is identical
                    Selection otherPoint = new Selection(this.xstart, p.yend + 1, this.xend, Math.max(this.yend, p.yend));
                    points.add(otherPoint);
                } else if (this.yend == p.yend) {
                    // both end at the bottom
                    Selection otherPoint = new Selection(this.xstart, this.ystart, this.xend, this.yend - pYLength);
                    points.add(otherPoint);
                } else {
                    // 2 new points needed to cover the removed square
                    Selection upperCover = new Selection(this.xstart, this.ystart, this.xend, p.ystart - 1);
                    Selection belowCover = new Selection(this.xstart, p.yend + 1, this.xend, this.yend);
                    points.add(upperCover);
                    points.add(belowCover);
                }
            } else {
                // neither length shared: what lies before and after p in y, then beside p in x
                int pystart = Math.max(this.ystart, p.ystart);
                int pyend = Math.min(this.yend, p.yend);
                if (this.ystart < pystart) points.add(new Selection(this.xstart, this.ystart, this.xend, pystart - 1));
                if (pyend < this.yend) points.add(new Selection(this.xstart, pyend + 1, this.xend, this.yend));
                if (this.xstart < p.xstart) points.add(new Selection(this.xstart, pystart, p.xstart - 1, pyend));
                if (p.xend < this.xend) points.add(new Selection(p.xend + 1, pystart, this.xend, pyend));
            }
        }
        return points;
    }

    /**
     * Expand this Marker with the given area.
     *
     * @param p The other marker to compare to.
     * @return Merged marker with this and p.
     */
    public Deque<Selection> expand(Selection p) {
        Deque<Selection> points = new ArrayDeque<>(2);
        int contactPoints = this.contactPoints(p);
        Orientation orientation = Orientation.of(this);
        Orientation pOrientation = Orientation.of(p);
        // The bounding box of both selections is the only merged shape this method produces.
        Selection minMax = new Selection(Math.min(this.xstart, p.xstart),
                Math.min(this.ystart, p.ystart),
                Math.max(this.xend, p.xend),
                Math.max(this.yend, p.yend));
        boolean touches = this.touches(p);
        // Non-touching selections with a contact count of 0 or 1 are always kept apart.
        if (contactPoints <= 1 && !touches) {
            // contactPoints 1 => nothing removed
            // contactPoints 0 => doesn't intersect at all
            //   but small areas then are regarded as surrounding membrane
            points.add(this);
            points.add(p);
        } else {
            int xLength = getXLength();
            int yLength = getYLength();
            int pXLength = p.getXLength();
            int pYLength = p.getYLength();
            boolean sameXLength = xLength == pXLength;
            boolean sameYLength = yLength == pYLength;
            boolean sameYStart = this.ystart == p.ystart;
            boolean sameXStart = this.xstart == p.xstart;
            // Exact edge contact only merges when the shapes line up according to their
            // orientation; otherwise both are returned.
            if (contactPoints == 2) {
                // if this conditions are fullfilled they build a square
                if (orientation.isSquare()
                        && (sameXLength || sameYStart)
                        && (sameYLength || sameXStart)) {
                    points.add(minMax);
                } else {
                    if (orientation.isHorizontal()) {
                        if ((pOrientation.isSquare() && sameYStart)
                                || (pOrientation.isHorizontal() && sameXLength)
                                || (pOrientation.isVertical() && sameYLength)) {
                            points.add(minMax);
                        } else {
                            points.add(this);
                            points.add(p);
                        }
                    } else {
                        if ((pOrientation.isSquare() && sameXStart)
                                || (pOrientation.isVertical() && sameYLength)
                                || (pOrientation.isHorizontal() && sameXLength)) {
                            points.add(minMax);
                        } else {
                            points.add(this);
                            points.add(p);
                        }
                    }
                }
            } else if (touches && contactPoints == 0) {
                // if this conditions are fullfilled they build a square
                if (orientation.isSquare()
                        && sameXLength && sameYLength
                        && (sameXStart || sameYStart)) {
                    points.add(minMax);
                } else {
                    if (orientation.isHorizontal()) {
                        // if this conditions are fullfilled they build a square with this
                        if ((pOrientation.isSquare() && sameYStart)
                                || (pOrientation.isHorizontal() && sameXLength)
                                || (pOrientation.isVertical() && sameYLength)) {
                            points.add(minMax);
                        } else {
                            points.add(this);
                            points.add(p);
                        }
                    } else {
                        if ((pOrientation.isSquare() && sameXStart)
                                || (pOrientation.isVertical() && sameYLength)
                                || (pOrientation.isHorizontal() && sameXLength)) {
                            points.add(minMax);
                        } else {
                            points.add(this);
                            points.add(p);
                        }
                    }
                }
            } else if (contactPoints <= 4) {
                points.add(minMax);
            } else {
                points.add(new Selection(this.xstart, this.ystart, p.xend, p.yend));
            }
        }
        return points;
    }

}
