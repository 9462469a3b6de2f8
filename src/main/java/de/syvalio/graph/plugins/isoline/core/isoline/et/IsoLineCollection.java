/*
 * Turns a set of grid selections into contour-line input. It finds the bounding box of all
 * selections, copies one result type into a grid for that box, derives box-relative cell layouts
 * and the value range over cells inside the selections, then starts an IsoFilter over the contour
 * values. Lines arrive through addIsoLine or addIsoLines, are kept in level order, and each add
 * notifies IIsoLineListeners with "line". The private constructor runs first; the computing
 * constructor then needs doGrid before findMinMax, and both before the contour values.
 */
package de.syvalio.graph.plugins.isoline.core.isoline.et;

import de.syvalio.graph.main.core.data.ICalculationResult;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.CoreException;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.et.DefaultExpandable;
import de.syvalio.graph.plugins.isoline.core.calculation.IIsoFilter;
import de.syvalio.graph.plugins.isoline.core.calculation.uc.IsoFilter;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLine;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineListener;
import de.syvalio.graph.plugins.isoline.core.isoline.IViewSettings;
import de.syvalio.graph.plugins.isoline.core.isoline.dt.ViewSettings;
import de.syvalio.graph.plugins.isoline.core.util.Utils;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.NotNull;

public class IsoLineCollection extends DefaultExpandable implements IIsoLineCollection {

    /**
     * Sorted by IIsoLine.compareTo, which for IsoLine compares level only, so the set keeps at
     * most one such line per level and a later add with an existing level is dropped.
     */
    private final Set<IIsoLine> isoLines;
    private final Collection<IIsoLineListener> listener;
    private final Set<Selection> positions;
    private final Map<String, Object> options;
    private final IExceptionHandler handler;
    private final IViewSettings view;
    private IWufiData data;
    /**
     * Indexed by absolute grid column and row, not box-relative; null means isUsed has not yet
     * computed that cell.
     */
    private Boolean[][] containsPositionCache;
    /**
     * Indexed relative to the box, so [0][0] is the cell at xmin, ymin. Cells outside every
     * selection stay 0 and are excluded through isUsed.
     */
    private float[][] resultdata;
    private int nx;
    private int ny;
    private int xmin;
    private int xmax;
    private int ymin;
    private int ymax;
    /**
     * datamin is the smallest value over used cells; min starts equal to it but can be overridden
     * through setMinValue.
     */
    private float datamin;
    private float min;
    private float max;
    private float lengthx;
    private float lengthy;
    private float xpercent;
    private float ypercent;
    private List<Float> layoutx;
    private List<Float> layouty;
    private int levels;
    private String name;
    private IIsoFilter filter;
    private float[] cval;
    private Color[] colors;

    private IsoLineCollection(IWufiData data, Set<Selection> positions, Map<String, Object> options, IExceptionHandler handler, float[] view) {
        super(data.getDataLocation());
        isoLines = Collections.synchronizedSortedSet(new TreeSet<>());
        listener = new ConcurrentLinkedQueue<>();
        this.data = data;
        this.positions = positions;
        this.options = options;
        this.handler = handler;

        xmin = Integer.MAX_VALUE;
        xmax = Integer.MIN_VALUE;
        ymin = Integer.MAX_VALUE;
        ymax = Integer.MIN_VALUE;

        // Union bounding box of all selections in grid indices, with end indices inclusive.
        for ( Selection p : positions ) {
            xmin = Math.min(xmin, p.getXstart());
            xmax = Math.max(xmax, p.getXend());
            ymin = Math.min(ymin, p.getYstart());
            ymax = Math.max(ymax, p.getYend());
        }

        nx = xmax - xmin + 1;
        ny = ymax - ymin + 1;

        List<Float> layout = data.getGrid().getGridLayoutX();
        // Positions are made relative to the box by subtracting the entry before xmin. Example:
        // layout 1, 3, 6, 10 with xmin 1 and xmax 2 gives 3, 6 and then 2, 5; lengthx is 5 and
        // xpercent is 5 / 10 = 0.5.
        layoutx = new ArrayList<>(layout.subList(xmin, xmax + 1));
        if ( xmin != 0 ) {
            float fi = layout.get(xmin - 1);
            for ( int i = 0; i < layoutx.size(); i++ ) {
                layoutx.set(i, layoutx.get(i) - fi);
            }
        }

        xpercent = layoutx.get(layoutx.size() - 1) / layout.get(layout.size() - 1);
        lengthx = layoutx.get(layoutx.size() - 1);

        layout = data.getGrid().getGridLayoutY();
        layouty = new ArrayList<>(layout.subList(ymin, ymax + 1));
        if ( ymin != 0 ) {
            float fi = layout.get(ymin - 1);
            for ( int i = 0; i < layouty.size(); i++ ) {
                layouty.set(i, layouty.get(i) - fi);
            }
        }

        ypercent = layouty.get(layouty.size() - 1) / layout.get(layout.size() - 1);
        lengthy = layouty.get(layouty.size() - 1);

        // When the box is smaller than the full grid in both directions, both fractions are scaled
        // so the larger becomes 1: 0.5 and 0.25 become 1 and 0.5. If either fraction already
        // reaches 1, both stay as they are.
        if ( xpercent < 1 && ypercent < 1 ) {
            float larger = Math.max(xpercent, ypercent);
            xpercent /= larger;
            ypercent /= larger;
        }

        // Sized one past xmax and ymax in absolute indices, since layoutx.size() equals nx.
        containsPositionCache = new Boolean[layoutx.size() + xmin + 1][];
        for ( int i = 0; i < containsPositionCache.length; i++ ) {
            containsPositionCache[i] = new Boolean[layouty.size() + ymin + 1];
        }

        name = (String)options.get("title");

        Object o = options.get("contlevels");
        if ( o instanceof String ) {
            // A non-numeric string throws NumberFormatException; any other type or a missing key
            // falls back to 10 levels.
            levels = Integer.valueOf((String)o);
        } else
        if ( o instanceof Integer ) {
            levels = (Integer)o;
        } else {
            levels = 10;
        }

        o = options.get("drawgrid");
        boolean gridVisible;
        if ( o instanceof String ) {
            // Boolean.valueOf yields true only for "true" in any letter case, so any other string
            // hides the grid.
            gridVisible = Boolean.valueOf((String)o);
        } else
        if ( o instanceof Boolean ) {
            gridVisible = (Boolean)o;
        } else {
            gridVisible = true;
        }

        // A non-null array must hold nine values in ViewSettings order.
        if ( view != null )
            this.view = new ViewSettings(view);
        else
            this.view = new ViewSettings();
        this.view.setGridVisible(gridVisible);
    }

    public IsoLineCollection(IWufiData data, Set<Selection> positions, Map<String, Object> options, IExceptionHandler handler) {
        this(data, positions, options, handler, null);

        // Order matters: findMinMax reads the grid filled by doGrid, and the contour values span
        // datamin to max.
        doGrid();
        findMinMax();

        Color c1 = (Color)options.get("color.start");
        Color c2 = (Color)options.get("color.end");
        colors = Utils.generateColors(c1, c2, levels);
        cval = Utils.generateDX(datamin, max, levels);

        doCalculation();
    }

    public IsoLineCollection(IWufiData data, Set<Selection> positions, Map<String, Object> options, IExceptionHandler handler,
                             Color[] colors, float[] cval,
                             float[][] resultdata,
                             List<Map<String, Object>> lines, float[] view)
    {
        this(data, positions, options, handler, view);

        this.colors = colors.clone();
        this.cval = cval.clone();
        // clone copies only the outer array, so the row arrays stay shared with the caller.
        this.resultdata = resultdata.clone();
        // Recomputes the range from the restored grid; levels still comes from the options map,
        // not from the length of cval.
        findMinMax();

        // Each map supplies z as a Float, level as an Integer and lines as a list of Line2D; a
        // missing z or level fails on unboxing with NullPointerException.
        for ( Map<String, Object> map : lines ) {
            float z = (float)map.get("z");
            int level = (int)map.get("level");
            IIsoLine l = new IsoLine(z, level, colors[level]);
            List<Line2D> li = (List<Line2D>)map.get("lines");
            for ( Line2D line2D : li ) {
                l.addValue(line2D.getP1(), line2D.getP2());
            }
            addIsoLine(l);
        }
    }

    @Override
    public @NotNull Iterator<Expandable> iterator() {
        // Has no children, which matches isExpanded, hasChild and mayExpand all returning false.
        return Collections.emptyIterator();
    }

    private void doGrid() {
        IResults type = (IResults)options.get("restype");
        Date date = (Date) options.get("date");
        ICalculationResult cr = data.getCalculationResults(type, positions, date, date);
        // A failure in nextStep goes to the handler, and the copy below still runs on whatever
        // results cr then holds.
        try {
            cr.nextStep();
        } catch (CoreException | IOException e) {
            handler.processException(e);
        }

        resultdata = new float[nx][ny];

        List<Selection> positions = cr.getPositions();
        List<Map<IResults, float[][]>> results = cr.getResults();
        for ( int k = 0; k < positions.size(); k++ ) {
            Selection position = positions.get(k);
            Map<IResults, float[][]> result = results.get(k);

            float[][] fb = result.get(type);

            int nx2 = position.getXLength();
            int ny2 = position.getYLength();
            int di = position.getXstart();
            int dj = position.getYstart();

            for ( int i = 0; i < nx2; i++ ) {
                // Each selection's block is shifted into box coordinates: a selection starting at
                // column 3, row 5 in a box with xmin 2 and ymin 4 lands at resultdata[i+1], from
                // row 1.
                System.arraycopy(fb[i], 0, resultdata[i+di-xmin], dj-ymin, ny2);
            }
        }
    }

    private void findMinMax() {
        // If no cell is used, datamin stays Float.MAX_VALUE and max stays -Float.MAX_VALUE.
        datamin = Float.MAX_VALUE;
        max = -Float.MAX_VALUE;

        for ( int i = 0; i < nx; i++ ) {
            for ( int j = 0; j < ny; j++ ) {
                if ( isUsed(i,j) ) {
                    datamin = Math.min(datamin, resultdata[i][j]);
                    max = Math.max(max, resultdata[i][j]);
                }
            }
        }

        // Resets any value set earlier through setMinValue.
        min = datamin;
    }

    private void doCalculation() {
        // Stops any running filter and empties the line set before the new filter is created from
        // the current cval.
        if ( filter != null ) filter.stop();

        isoLines.clear();

        filter = new IsoFilter(cval, this, handler);
    }

    @Override
    public IWufiData getData() {
        return data;
    }

    @Override
    public void setData(IWufiData data) {
        // Only the reference changes; the grid, range and lines are not recomputed.
        this.data = data;
    }

    @Override
    public Set<Selection> getPositions() {
        return positions;
    }

    @Override
    public Map<String, Object> getOptions() {
        return options;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public void setExpanded(boolean expanded) { }

    @Override
    public void setHasChild(boolean hasChild) { }

    @Override
    public boolean hasChild() {
        return false;
    }

    @Override
    public boolean mayExpand() {
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public float[][] getResultData() {
        // Copies each row, so callers cannot change the stored grid through the result.
        float[][] res = new float[nx][ny];
        for ( int i = 0; i < nx; i++ ) {
            res[i] = Arrays.copyOf(resultdata[i], ny);
        }
        return res;
    }

    @Override
    public void addIsoLine(IIsoLine line) {
        // Under the set's lock: a line added before setColors is recoloured by it, one added after
        // takes the new colour. Until setColors follows setDx, a level beyond the colours takes
        // the last one.
        synchronized (isoLines) {
            line.setColor(colors[Math.min(line.getLevel(), colors.length - 1)]);
            isoLines.add(line);
        }
        fireIsoLine("line");
    }

    @Override
    public void addIsoLines(List<IIsoLine> lines) {
        // Unlike addIsoLine, adds without recolouring and fires a single event for the whole
        // batch.
        isoLines.addAll(lines);
        fireIsoLine("line");
    }

    @Override
    public Collection<IIsoLine> getIsoLines() {
        // Returns a snapshot list in level order, so callers can iterate it while lines are being
        // added.
        return new ArrayList<>(isoLines);
    }

    @Override
    public boolean isUsed(int x, int y) {
        // Takes box-relative indices. Example: with xmin 2 and ymin 4, isUsed(0, 1) checks
        // absolute cell 2, 5; the first query scans every selection, and later queries are
        // answered from the cache.
        if ( x < 0 || y < 0 || x >= nx || y >= ny ) return false;
        int xPos = x+xmin;
        int yPos = y+ymin;
        Boolean aBoolean = containsPositionCache[xPos][yPos];
        if ( aBoolean == null ) {
            aBoolean = false;
            for ( Selection p : positions ) {
                if ( p.contains(xPos, yPos) ) {
                    aBoolean = true;
                    break;
                }
            }
            containsPositionCache[xPos][yPos] = aBoolean;
        }
        return aBoolean;
    }

    @Override
    public int getNX() {
        return nx;
    }

    @Override
    public int getNY() {
        return ny;
    }

    @Override
    public int getXMin() {
        return xmin;
    }

    @Override
    public int getYMin() {
        return ymin;
    }

    @Override
    public int getXMax() {
        return xmax;
    }

    @Override
    public int getYMax() {
        return ymax;
    }

    @Override
    public float getMinValue() {
        return min;
    }

    @Override
    public void setMinValue(float min) {
        this.min = min;
    }

    @Override
    public float getDataMinValue() {
        return datamin;
    }

    @Override
    public float getMaxValue() {
        return max;
    }

    @Override
    public float getXLength() {
        return lengthx;
    }

    @Override
    public float getYLength() {
        return lengthy;
    }

    @Override
    public List<Float> getLayoutX() {
        return layoutx;
    }

    @Override
    public List<Float> getLayoutY() {
        return layouty;
    }

    @Override
    public float getXPercent() {
        return xpercent;
    }

    @Override
    public float getYPercent() {
        return ypercent;
    }

    @Override
    public int getLevels() {
        return levels;
    }

    @Override
    public void setLevels(int levels) {
        // Only stores the count; no recalculation runs, but setColors then expects this many
        // colours.
        this.levels = levels;
    }

    @Override
    public void addIsoLineListener(IIsoLineListener listener) {
        this.listener.add(listener);
    }

    @Override
    public void removeIsoLineListener(IIsoLineListener listener) {
        this.listener.remove(listener);
    }

    private void fireIsoLine(String option) {
        // Listeners run on the calling thread, in registration order.
        for ( IIsoLineListener list : listener ) {
            list.dataChanged(option);
        }
    }

    @Override
    public float[] getDx() {
        return cval.clone();
    }

    @Override
    public void setDx(float[] dx) {
        // Keeps the caller's array, while getDx returns a copy. levels follows its length, and the
        // colours are left as they are.
        cval = dx;
        levels = cval.length;
        doCalculation();
    }

    @Override
    public Color[] getColors() {
        return colors.clone();
    }

    @Override
    public void setColors(Color[] colors) {
        // Ignored unless there is exactly one colour per level. Each line takes its level's colour.
        if ( colors.length != levels ) return;
        synchronized (isoLines) {
            this.colors = colors;
            for ( IIsoLine isoLine : isoLines ) {
                isoLine.setColor(colors[isoLine.getLevel()]);
            }
        }
        // Records the ends of the new scale under the keys the computing constructor reads its
        // colours from.
        options.put("color.start", colors[0]);
        options.put("color.end", colors[levels-1]);
        fireIsoLine("line");
    }

    @Override
    public IViewSettings getViewSettings() {
        return view;
    }

}
