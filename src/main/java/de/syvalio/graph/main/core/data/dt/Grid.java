/*
 * Models a rectangular grid whose column and row edges are given as cumulative positions, with one
 * material or none per cell. The constructor turns the edges into per-cell widths, heights and
 * centres, wraps each cell in a GridElement, sums the material volume and keeps each cell's volume
 * as a factor. It then derives per-cell sizes for the size queries and places the monitors last,
 * because that step reads the filled cells. Material lookups cut the cells of one material into
 * Selection rectangles. getWTASelection grows a strip from the rectangle edge nearest a point to a
 * requested physical width, using the nested Side enum to cover the four directions.
 */
package de.syvalio.graph.main.core.data.dt;

import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IGridElement;
import de.syvalio.graph.main.core.data.IMonitor;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.IMaterial;

import java.awt.Point;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Grid implements IGrid {
    private static final Logger logger = LoggerFactory.getLogger(Grid.class);

    /**
     * Neighbour offsets for the flood fill in retrieveMaterialPositions: index k pairs OFFSET_X[k]
     * with OFFSET_Y[k], giving (x-1,y), (x,y-1), (x,y+1) and (x+1,y).
     */
    private final static int[] OFFSET_X = {-1, 0, 0, 1};
    private final static int[] OFFSET_Y = {0, -1, 1, 0};

    public static final float DEFAULT_WTA_DISTANCE = 0.01F;
    private static final float[] EMPTY_FLOAT = new float[0];

    private final List<Float> layoutX;
    private final List<Float> layoutY;
    /**
     * Per-cell sizes: entry 0 is the first edge position itself (its distance from 0), and each
     * later entry is the gap to the previous edge. The getters hand out these arrays themselves,
     * while Side.relativeGrid hands out copies.
     */
    private final float[] relativeGridLayoutX;
    private final float[] relativeGridLayoutY;
    private final IGridElement[][] gridElements;
    /**
     * Volume of every cell, empty ones included, indexed like gridElements; getFactors returns
     * this array itself, not a copy.
     */
    private final double[][] factor;
    private final Set<IMonitor> monitorPositions;
    private final List<IMaterial> materials;
    /**
     * Sum of the volumes of the cells that hold a material; empty cells add nothing.
     */
    private double volume;


    /**

     @param xGridLayout layout on the x axis
     @param yGridLayout layout on the y axis
     @param elements array which contains the materials. Size are expected to
     match the size of the <code>xGridLayout</code> and the <code>yGridLayout</code>.
     */
    public Grid(@NotNull List<Float> xGridLayout, @NotNull List<Float> yGridLayout, IMaterial[][] elements, final List<IMaterial> materials) {
        this(xGridLayout, yGridLayout, elements, materials, null);
    }

    /**
     * elements must be at least xGridLayout.size() by yGridLayout.size(), or indexing throws; a
     * null entry is an empty cell. Both layouts must be non-empty, because calcRelativeGridLayout
     * reads entry 0.
     */
    public Grid(@NotNull List<Float> xGridLayout, @NotNull List<Float> yGridLayout, IMaterial[][] elements,
                final @NotNull List<IMaterial> materials, @Nullable List<List<IMonitor>> monitorPos) {
        this.layoutX = new ArrayList<>(xGridLayout);
        this.layoutY = new ArrayList<>(yGridLayout);

        this.materials = new ArrayList<>(materials);

        this.gridElements = new IGridElement[xGridLayout.size()][yGridLayout.size()];
        this.factor = new double[xGridLayout.size()][yGridLayout.size()];
        volume = 0;

        // previous layout positions and last indices of the grid
        float xold = 0.0f;
        float yold;
        int imin = xGridLayout.size() - 1;
        int jmin = yGridLayout.size() - 1;

        // initialize internal grid element storage
        float fx, fy, fcx, fcy, dx, dy, ddx, ddy;

        // add elements grid offset and prepare for saving storage
        for (int i = 0; i <= imin; i++) {
            fx = xGridLayout.get(i);
            // Cell i spans from the previous edge to this one: with edges 2 and 5, dx is 3 and the
            // centre fcx is 3.5.
            dx = fx - xold;
            fcx = fx - dx / 2.0f;
            yold = 0.0f;

            for (int j = 0; j <= jmin; j++) {
                final IGridElement ge;
                fy = yGridLayout.get(j);
                dy = fy - yold;
                fcy = fy - dy / 2.0f;

                // Empty cells keep their geometric centre and are not added to the volume.
                if (elements[i][j] == null) {
                    ge = new GridElement(null, dx, dy, fcx, fcy);
                } else {
                    ddx = 0;
                    ddy = 0;

                    // A material cell next to an empty one has its centre moved onto the shared
                    // edge: with dx 3 and an empty left neighbour the centre shifts by -1.5. The
                    // lower-index neighbour is checked first, so a cell empty on both sides moves
                    // toward it; rows follow the same rule.
                    if (i > 0 && elements[i - 1][j] == null) {
                        ddx = -dx / 2.0f;
                    } else if (i < imin && elements[i + 1][j] == null) {
                        ddx = dx / 2.0f;
                    }

                    if (j > 0 && elements[i][j - 1] == null) {
                        ddy = -dy / 2.0f;
                    } else if (j < jmin && elements[i][j + 1] == null) {
                        ddy = dy / 2.0f;
                    }

                    ge = new GridElement(elements[i][j], dx, dy, fcx + ddx, fcy + ddy);

                    // increment volume
                    volume += ge.getVolume();
                }

                gridElements[i][j] = ge;
                yold = fy;
            }

            xold = fx;
        }

        // store the volume of each element as its factor
        for (int i = 0; i < gridElements.length; i++) {
            for (int j = 0; j < gridElements[i].length; j++) {
                factor[i][j] = gridElements[i][j].getVolume();
            }
        }

        relativeGridLayoutX = calcRelativeGridLayout(xGridLayout);
        relativeGridLayoutY = calcRelativeGridLayout(yGridLayout);


        // calculates absolute positions of the monitors
        this.monitorPositions = calcAbsMonPos(materials, monitorPos);
    }

    /**
     Convert a absolute array into an relative array is possible for the
     grid layout.

     @param layout that has to be converted
     @return an array that contains relative grid layout.
     */
    private float[] calcRelativeGridLayout(List<Float> layout) {
        // Example: edges [1, 3, 6] give [1, 2, 3]; an empty layout throws at rgl[0].
        float[] rgl = new float[layout.size()];
        rgl[0] = layout.get(0);

        for (int i = 1; i < layout.size(); i++) {
            rgl[i] = layout.get(i) - layout.get(i - 1);
        }

        return rgl;
    }

    @Override
    public List<Float> getGridLayoutX() {
        // Returns a copy, so callers cannot change the stored edges.
        return new ArrayList<>(layoutX);
    }

    @Override
    public List<Float> getGridLayoutY() {
        return new ArrayList<>(layoutY);

    }

    @Override
    public IGridElement getGridElement(int x, int y) {
        // x indexes columns and y rows; out-of-range values throw ArrayIndexOutOfBoundsException.
        return gridElements[x][y];
    }

    @Override
    public List<IMaterial> getMaterials() {
        return Collections.unmodifiableList(materials);
    }

    @Override
    public double[][] getFactors() {
        return factor;
    }

    @Override
    public double getVolume() {
        return volume;
    }

    @Override
    public float[] getRelativeGridLayoutX() {
        return relativeGridLayoutX;
    }

    @Override
    public float[] getRelativeGridLayoutY() {
        return relativeGridLayoutY;
    }

    @Override
    public int getSizeX() {
        return layoutX.size();
    }

    @Override
    public int getSizeY() {
        return layoutY.size();
    }

    /**
     Berechnet die Selection Höhe.

     @param elementYLeft  index more left element
     @param elementYRight index more right element
     @return height of the Selection form element {@code elementYLeft} to {@code elementYRight}
     */
    @Override
    public double calculateSelectionHeight(int elementYLeft, int elementYRight) {
        // Sums row sizes from elementYLeft inclusive to elementYRight exclusive: with row sizes
        // [1, 2, 3], (0, 2) gives 3 and (1, 3) gives 5. If elementYLeft is not below
        // elementYRight, the result is 0.
        double res = 0;
        for (int i = elementYLeft; i < elementYRight; i++) {
            res += relativeGridLayoutY[i];
        }
        return res;
    }

    /**
     Berechnet die Selection Breite.

     @param elementXLeft  index more left element
     @param elementXRight index more right element
     @return width of the Selection form element {@code elementXLeft} to {@code elementXRight}
     */
    @Override
    public double calculateSelectionWidth(int elementXLeft, int elementXRight) {
        // Same summation over column sizes, with the right index exclusive.
        double res = 0;
        for (int i = elementXLeft; i < elementXRight; i++) {
            res += relativeGridLayoutX[i];
        }
        return res;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Grid))
            return false;
        Grid grid = (Grid) o;
        // Monitors and the per-cell size arrays are not compared; the size arrays follow from the
        // layouts anyway.
        return Double.compare(grid.volume, volume) == 0 &&
                Objects.equals(layoutX, grid.layoutX) &&
                Objects.equals(layoutY, grid.layoutY) &&
                Objects.equals(materials, grid.materials) &&
                Arrays.deepEquals(gridElements, grid.gridElements) &&
                Arrays.deepEquals(factor, grid.factor);
    }

    @Override
    public int hashCode() {
        int result;
        // Uses the same fields as equals, so equal grids hash alike.
        result = Objects.hash(layoutX, layoutY, materials, volume);
        result = 31 * result + Arrays.deepHashCode(gridElements);
        result = 31 * result + Arrays.deepHashCode(factor);
        return result;
    }

    /**
     Find all points withing a material

     @param material which should found
     @return all points as a collection within a material
     */
    private Collection<Selection> getMaterialPositions(IMaterial material) {
        // Scans column by column (i outer, j inner) and matches cells by reference, not equals.
        // firstPoint is the rectangle the last matching cell joined. A cell touching it replaces
        // it with the pieces Selection.expand returns, and the last piece becomes the new
        // firstPoint; otherwise the cell starts a new one-cell rectangle. Selection.combine then
        // merges the collected pieces.
        Selection firstPoint = null;
        List<Selection> points = new ArrayList<>();
        for (int i = 0; i < gridElements.length; i++) {
            for (int j = 0; j < gridElements[i].length; j++) {
                IMaterial mat0 = gridElements[i][j].getMaterial();

                if (mat0 != null && mat0 == material) {
                    final Selection point = new Selection(i, j, i, j);

                    if (firstPoint == null) {
                        firstPoint = point;
                        points.add(point);
                    } else if (firstPoint.touches(point)) {
                        points.remove(firstPoint);
                        final Deque<Selection> expanded = firstPoint.expand(point);
                        points.addAll(expanded);
                        firstPoint = expanded.getLast();
                    } else {
                        points.add(point);
                        firstPoint = point;
                    }
                }
            }
        }

        return Selection.combine(points);
    }

    @Override
    public Collection<Selection> getMaterialPosition(IMaterial material) {
        return getMaterialPositions(material);
    }

    @Override
    public Collection<Selection> getMaterialPositions(Point point) {
        // An empty cell yields an empty list instead of a lookup for null.
        final IMaterial material = getGridElement(point.x, point.y).getMaterial();
        if (material != null) {
            return getMaterialPositions(material);
        }

        return Collections.emptyList();
    }

    private Selection getMaterialPartPositions(Collection<Point> positions) {
        // Returns the bounding rectangle of the given cells: (2,5), (4,1) and (3,3) give x 2..4
        // and y 1..5. The collection is cast to List, so another Collection type throws
        // ClassCastException. With no points, the bounds stay at Integer.MAX_VALUE and MIN_VALUE.
        int xMin = Integer.MAX_VALUE;
        int xMax = Integer.MIN_VALUE;
        int yMin = Integer.MAX_VALUE;
        int yMax = Integer.MIN_VALUE;

        List<Point> points = (List<Point>) positions;
        for (int i = 0; i < positions.size(); i++) {
            if (points.get(i).x < xMin) {
                xMin = points.get(i).x;
            }
            if (points.get(i).x > xMax) {
                xMax = points.get(i).x;
            }
            if (points.get(i).y < yMin) {
                yMin = points.get(i).y;
            }
            if (points.get(i).y > yMax) {
                yMax = points.get(i).y;
            }
        }

        return new Selection(xMin, yMin, xMax, yMax);
    }

    @Override
    public Set<IMonitor> getMonitorPositions() {
        return monitorPositions;
    }

    @Override
    public Selection getWTASelection(Point point, double width) {
        // Returns null when the point's cell is empty or no rectangle of its material contains the
        // point. width is a length in layout units, matched against summed cell sizes, not a cell
        // count.
        Selection wtaSelection = null;

        Collection<Selection> materialPositions = getMaterialPositions(point);
        Optional<Selection> selectionOptional = materialPositions.stream().filter(s -> s.contains(point.x, point.y)).findFirst();
        if (selectionOptional.isPresent()) {
            final Selection materialPosition = selectionOptional.get();

            // The side is the rectangle edge nearest the point; the strip starts at that edge and
            // extends inward.
            final Side side = Side.retrieveSide(this, materialPosition, point);

            // best is the cell index where the strip's far edge lands; side.start and side.end
            // bound the walk from the near edge to one past the far edge.
            final int best = findBestSelection(width, side.start(materialPosition), side.end(materialPosition), side.increment, side.relativeGrid(this));
            Selection sel = side.selectionOf(materialPosition, best);

            // The other rectangles of the same material are each cut to the same best index, using
            // their own nearest side.
            final List<Selection> nearSelections = materialPositions.stream().filter(s -> !Objects.equals(s, materialPosition)).collect(Collectors.toList());
            if (nearSelections.isEmpty()) {
                wtaSelection = sel;
            } else {
                final Map<Selection, Side> collect = nearSelections.stream().collect(Collectors.toMap(Function.identity(), s -> Side.retrieveSide(this, s, point)));
                final List<@NotNull Selection> sameSide = collect.entrySet().stream().filter(s -> s.getValue() == side).map(s -> s.getValue().selectionOf(s.getKey(), best)).collect(Collectors.toList());
                final List<@NotNull Selection> otherSide = collect.entrySet().stream().filter(s -> s.getValue() != side).map(s -> s.getValue().selectionOf(s.getKey(), best)).collect(Collectors.toList());

                // A rectangle facing the same way whose near edge lines up with the strip's is
                // merged into the strip's bounding box, so the strip can span several rectangles
                // along that edge.
                for (Selection expand : sameSide) {
                    if (side.start(expand) == side.start(sel)) {
                        sel = new Selection(Math.min(sel.getXstart(), expand.getXstart()),
                                Math.min(sel.getYstart(), expand.getYstart()),
                                Math.max(sel.getXend(), expand.getXend()),
                                Math.max(sel.getYend(), expand.getYend()));
                    }
                }

                for (Selection remove : otherSide) {
                    // A rectangle facing another way counts only when its far edge plus one step
                    // sits on the strip's near edge. For example, for LEFT, a rectangle ending at
                    // column 3 counts against a strip starting at column 4.
                    if (side.end(remove) == side.start(sel)) {
                        // The selection is cut on the side of the bordering rectangle, away from
                        // the point, so it always keeps the point.
                        if (side == Side.RIGHT || side == Side.LEFT) {
                            // Example: with the point on row 6 and a neighbour covering rows 2..4,
                            // the strip's first row is raised to 5.
                            if (remove.getYend() < point.y) {
                                sel = new Selection(sel.getXstart(), Math.max(sel.getYstart(), remove.getYend() + 1), sel.getXend(), sel.getYend());
                            } else if (remove.getYstart() > point.y) {
                                sel = new Selection(sel.getXstart(), sel.getYstart(), sel.getXend(), Math.min(sel.getYend(), remove.getYstart() - 1));
                            }
                        } else if (remove.getXend() < point.x) {
                            sel = new Selection(Math.max(sel.getXstart(), remove.getXend() + 1), sel.getYstart(), sel.getXend(), sel.getYend());
                        } else if (remove.getXstart() > point.x) {
                            sel = new Selection(sel.getXstart(), sel.getYstart(), Math.min(sel.getXend(), remove.getXstart() - 1), sel.getYend());
                        }
                    }
                }

                wtaSelection = sel;
            }
        }

        return wtaSelection;
    }

    private int findBestSelection(double width, int start, int end, int increment, float[] relativeGrid) {
        // Walks cells from start toward end (exclusive), adding their sizes, and returns the index
        // whose running total is closest to width. On a tie, it keeps the one within width. With
        // sizes [1, 2, 3, 4] from 0 and width 4, the totals are 1, 3, 6; 6 overshoots by 2 against
        // 1 short, so 1 is returned, while width 5 gives 2.
        float distancePrevious = 0;
        int best = start;
        float distance = 0;
        for (int i = start; i != end; i += increment) {
            distance += relativeGrid[i];

            if (distance <= width) {
                best = i;
                distancePrevious = distance;
                continue;
            }

            // If even the start cell overshoots, distancePrevious is still 0 and best stays start
            // either way, so the result is never before start.
            if ((distance - width) < (width - distancePrevious)) {
                best = i;
            }

            break;
        }
        return best;
    }

    /**
     Calculates the absolute monitor positions for all monitors.
     <p>
     Width each absolute position changes, the relative position
     contained in each monitor has to be recalculated.

     @return a set with all monitors, which contains absolute
     positions values.
     */
    private Set<IMonitor> calcAbsMonPos(List<IMaterial> materials, @Nullable List<List<IMonitor>> monPos) {
        // TreeSet orders monitors by natural ordering, so IMonitor objects must be Comparable, and
        // monitors comparing equal are kept once.
        Set<IMonitor> positions = new TreeSet<>();
        IMonitor monitor;

        // if no monitors are initialized, return empty set
        if (monPos == null || monPos.isEmpty()) {
            return positions;
        }

        // Offset added to relative cell numbers: 0 for the first material, then the largest end
        // column among the previous material's rectangles.
        int lastMaterialElement = 0;

        // Calculates the position of each monitor,
        for (int i = 0; i < materials.size(); i++) {

            IMaterial material = materials.get(i);

            // lastMaterialElement position in the absolute grid where the material starts
            if (i > 0) {
                IMaterial previousMat = materials.get((i - 1));
                // If the previous material has no cells, this throws IllegalStateException.
                lastMaterialElement = getMaterialPosition(previousMat)
                        .stream()
                        .mapToInt(Selection::getXend)
                        .max()
                        .orElseThrow(() -> new IllegalStateException("there is no material with a max x"));
            }

            // monPos is read per material index, so it needs at least as many lists as there are
            // materials; extra lists are ignored.
            int size = monPos.get(i).size();

            for (int k = 0; k < size; k++) {
                monitor = monPos.get(i).get(k);
                // Example: a previous material ending at column 4 and relative number 2 give cell
                // 6, placed at the midpoint of edges 5 and 6, the centre of cell 6.
                int absMonPos = monitor.getRelativeGridCellNumber() + lastMaterialElement;
                // Cell 0 or below is skipped, since layoutX.get(absMonPos - 1) would be out of
                // range; a number at or past sizeX throws.
                if (absMonPos > 0) {
                    // The monitor objects passed in are updated in place before being added.
                    monitor.setAbsoluteGridCellNumber(absMonPos);
                    monitor.setAbsoluteGridPosition((layoutX.get(absMonPos) + layoutX.get(absMonPos - 1)) / 2f);
                    positions.add(monitor);
                }
            }
        }

        return positions;
    }

    public Collection<Point> retrieveMaterialPositions(Point point) {
        // Flood-fills the 4-connected cells whose material equals (by equals) the one at point.
        // The deque is used as a stack, so cells come back in depth-first order starting with
        // point itself. Cells are marked when popped, so one may be pushed several times but is
        // reported once; an empty start cell gives an empty list.
        final List<Point> retPoints = new ArrayList<>();
        final Deque<Point> points = new ArrayDeque<>();
        final IMaterial material = gridElements[point.x][point.y].getMaterial();
        final int maxX = layoutX.size();
        final int maxY = layoutY.size();
        points.add(point);
        final boolean[][] alreadyIndexed = new boolean[maxX][maxY];

        if (material != null) {

            do {
                final Point p = points.pop();
                if (!alreadyIndexed[p.x][p.y]) {
                    alreadyIndexed[p.x][p.y] = true;
                    final IMaterial m2 = getGridElement(p.x, p.y).getMaterial();

                    if (Objects.equals(material, m2)) {
                        retPoints.add(p);

                        for (int i = 0; i < OFFSET_X.length; i++) {
                            final int x = p.x + OFFSET_X[i];
                            final int y = p.y + OFFSET_Y[i];
                            // Cells of another material were already marked above but are not
                            // expanded, so the fill stops at them.
                            if (x >= 0 && x < maxX && y >= 0 && y < maxY && !alreadyIndexed[x][y]) {
                                points.push(new Point(x, y));
                            }
                        }
                    }
                }
            } while (!points.isEmpty());
        }

        return retPoints;
    }

    /**
     * Each constant grows a strip from one edge of a rectangle. start gives the near edge index,
     * end one past the far edge, and increment the step: +1 from Xstart or Ystart, -1 from Xend or
     * Yend. relativeGrid gives the matching per-cell sizes.
     */
    private enum Side {
        BOTTOM(1) { // direction is on the YEND of the material

            @Override
            public int start(Selection selection) {
                return selection.getYstart();
            }

            @Override
            protected ToIntFunction<Selection> end() {
                return Selection::getYend;
            }

            @Override
            public @NotNull Selection selectionOf(Selection materialPosition, int width) {
                // width holds a row index here; one at or before Ystart is raised to Ystart, so
                // the strip keeps at least one row and spans the rectangle's full x range.
                // Selection constructor failures are logged and rethrown.
                if (width <= start(materialPosition)) {
                    width = start(materialPosition);
                }
                try {
                    return new Selection(materialPosition.getXstart(), materialPosition.getYstart(), materialPosition.getXend(), width);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    throw e;
                }

            }

            @Override
            public float[] relativeGrid(Grid grid) {
                // A copy, so the walk does not share the grid's array.
                return grid.relativeGridLayoutY.clone();
            }
        },
        LEFT(1) {
            @Override
            public int start(Selection selection) {
                return selection.getXstart();
            }

            @Override
            protected ToIntFunction<Selection> end() {
                return Selection::getXend;
            }

            /**
             we have a selection that has exactly the width of {@link this#start(Selection)} to {@link this#end(Selection)}
             width is the width in which the Selection should shrink
             */
            @Override
            public @NotNull Selection selectionOf(Selection materialPosition, int width) {
                // Same clamp on columns: the strip runs from Xstart to the given column, over the
                // rectangle's full y range.
                if (width <= start(materialPosition)) {
                    width = start(materialPosition);
                }
                try {
                    return new Selection(materialPosition.getXstart(), materialPosition.getYstart(), width, materialPosition.getYend());
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    throw e;
                }
            }

            @Override
            public float[] relativeGrid(Grid grid) {
                return grid.relativeGridLayoutX.clone();
            }
        },
        RIGHT(-1) {
            @Override
            public int start(Selection selection) {
                return selection.getXend();
            }

            @Override
            protected ToIntFunction<Selection> end() {
                return Selection::getXstart;
            }

            /**
             we have a selection that has exactly the width of {@link this#start(Selection)} to {@link this#end(Selection)}
             width is the width in which the Selection should shrink
             */
            @Override
            public @NotNull Selection selectionOf(Selection materialPosition, int width) {
                // Mirror of LEFT: a column at or past Xend is lowered to Xend, and the strip runs
                // from it to Xend.
                if (width >= start(materialPosition)) {
                    width = start(materialPosition);
                }
                try {
                    return new Selection(width, materialPosition.getYstart(), materialPosition.getXend(), materialPosition.getYend());
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    throw e;
                }
            }

            @Override
            public float[] relativeGrid(Grid grid) {
                return grid.relativeGridLayoutX.clone();
            }
        },
        TOP(-1) {
            @Override
            public int start(Selection selection) {
                return selection.getYend();
            }

            @Override
            protected ToIntFunction<Selection> end() {
                return Selection::getYstart;
            }

            /**
             we have a selection that has exactly the width of {@link this#start(Selection)} to {@link this#end(Selection)}
             width is the width in which the Selection should shrink
             */
            @Override
            public @NotNull Selection selectionOf(Selection materialPosition, int width) {
                // Mirror of BOTTOM on rows: the strip runs from the given row up to Yend.
                if (width >= start(materialPosition)) {
                    width = start(materialPosition);
                }
                try {
                    return new Selection(materialPosition.getXstart(), width, materialPosition.getXend(), materialPosition.getYend());
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    throw e;
                }
            }

            @Override
            public float[] relativeGrid(Grid grid) {
                return grid.relativeGridLayoutY.clone();
            }
        };

        private final int increment;

        Side(int increment) {
            this.increment = increment;
        }

        protected abstract ToIntFunction<Selection> end();

        public abstract @NotNull Selection selectionOf(Selection materialPosition, int width);

        public abstract int start(Selection selection);

        /**
         * One past the far edge, usable as an exclusive loop bound in either direction: LEFT with
         * Xend 5 gives 6, and RIGHT with Xstart 2 gives 1.
         */
        public int end(Selection materialPosition) {
            return end().applyAsInt(materialPosition) + increment;
        }

        public abstract float[] relativeGrid(Grid grid);

        public static Side retrieveSide(Grid grid, Selection selection, Point point) {
            // Distances use the edge positions at the selection's start and end indices and at the
            // point's indices, so a point in the start column has horizontal distance 0 to that
            // side.
            final double dstHorFromStart = Math.abs(grid.layoutX.get(selection.getXstart()) - grid.layoutX.get(point.x));
            final double dstHorFromEnd = Math.abs(grid.layoutX.get(selection.getXend()) - grid.layoutX.get(point.x));

            final double dstVerFromStart = Math.abs(grid.layoutY.get(selection.getYstart()) - grid.layoutY.get(point.y));
            final double dstVerFromEnd = Math.abs(grid.layoutY.get(selection.getYend()) - grid.layoutY.get(point.y));

            return retrieveSide(dstHorFromStart, dstVerFromStart, dstHorFromEnd, dstVerFromEnd);
        }

        public static Side retrieveSide(double distanceLeft, double distanceBottom, double distanceRight, double distanceTop) {

            // Equal vertical distances, as for a one-row rectangle, reduce the choice to LEFT or
            // RIGHT, so the fallback is not reached then.
            final boolean is1D = Double.compare(distanceBottom, distanceTop) == 0;

            // Ties go to the earlier test: LEFT over all, RIGHT over BOTTOM and TOP, BOTTOM over
            // TOP. Example: left 3, right 1, bottom 5, top 2 gives RIGHT.
            if (distanceLeft <= distanceRight && (is1D || distanceLeft <= distanceBottom && distanceLeft <= distanceTop)) {
                return LEFT;
            } else if (distanceRight < distanceLeft && (is1D || distanceRight <= distanceBottom && distanceRight <= distanceTop)) {
                return RIGHT;
            } else if (distanceBottom < distanceRight && distanceBottom < distanceLeft && distanceBottom <= distanceTop) {
                return BOTTOM;
            } else if (distanceTop < distanceRight && distanceTop < distanceLeft && distanceTop < distanceBottom) {
                return TOP;
            } else {
                logger.warn("no side for: distanceLeft={}, distanceBottom={}, distanceRight={}, distanceTop={}", distanceLeft, distanceBottom, distanceRight, distanceTop);
                return LEFT; // default to left
            }
        }
    }
}
