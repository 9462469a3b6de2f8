package de.syvalio.graph.main.core.data.dt.primitives;

import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.WufiCalendar;
import de.syvalio.util.WufiDateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.VisibleForTesting;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

    private static final Logger logger = LoggerFactory.getLogger(Utils.class);
    private static final SimpleDateFormat sdf1 = WufiDateFormat.getSimpleDateFormat("dd.MM.yyyy_H.mm"); //NON-NLS
    private static final SimpleDateFormat sdf2 = WufiDateFormat.getSimpleDateFormat("dd.MM.yyyy_HH.mm"); //NON-NLS
    private static final SimpleDateFormat iso8601 = WufiDateFormat.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); //NON-NLS

    private Utils() {

    }

    /**
     * Scales by 1000 and rounds to a long, for example 1.2345 gives 1235.
     */
    public static long getDate(double d) {
        return Math.round(d * 1000.0);
    }

    /**
     * Tries the patterns in this order and returns the first that parses. Parse errors are
     * dropped; only a translated IllegalArgumentException leaves when all three fail.
     * Synchronized, since the three formats are shared by files that open on several threads.
     */
    public static synchronized Date getDate(String s) {
        try {
            return sdf1.parse(s);
        } catch (ParseException ignored) {
            try {
                return iso8601.parse(s);
            } catch (ParseException ignoredSecond) {
                try {
                    return sdf2.parse(s);
                } catch (ParseException e) {
                    throw new IllegalArgumentException(Translator.translate("utils.date.notparsable"));
                }
            }
        }
    }

    /**
     * Adds each calendar field of the given date as an offset onto a new WufiCalendar.
     * Calendar.MONTH is already zero-based, while DATE starts at 1, so 5 January adds 0 months and
     * 4 days.
     */
    public static Date getWufiDate(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(date.getTime());
        Calendar wufiCalendar = new WufiCalendar();
        wufiCalendar.add(Calendar.YEAR, cal.get(Calendar.YEAR));
        wufiCalendar.add(Calendar.MONTH, cal.get(Calendar.MONTH));
        wufiCalendar.add(Calendar.DATE, cal.get(Calendar.DATE) - 1);
        wufiCalendar.add(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        wufiCalendar.add(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        wufiCalendar.add(Calendar.SECOND, cal.get(Calendar.SECOND));
        wufiCalendar.add(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
        return wufiCalendar.getTime();
    }

    /**
     * Calculates the rectangles which the given grid was filled with
     *
     * @param selected 2 dimensional boolean array representing whether a grid point is filled or not
     * @return a set of geometrical rectangles, which were used to fill the given grid
     */
    public static Set<Selection> getSelections(boolean[][] selected) {
        return getSelections(selected, false);
    }

    @VisibleForTesting
    static Set<Selection> getSelections(boolean[][] selected, boolean useLegacyImplementation) {
        Collection<Selection> points;
        int selectedCount = 0;
        if (useLegacyImplementation) {
            points = new ArrayList<>();
            // iterate the grid and create collection of detected blocks
            for (int i = 0; i < selected.length; i++) {
                for (int j = 0; j < selected[i].length; j++) {
                    if (selected[i][j]) {
                        selectedCount++;
                        if (!isIn(i, j, points)) {
                            Selection p = createPoint(i, j, selected.length - 1, selected[i].length - 1, selected, points);
                            points.add(p);
                        }
                    }
                }
            }
        } else {
            // Every selected cell starts as a one-cell selection. When it touches the last one,
            // the last is replaced by the expand result. combine then merges across rows.
            Collection<Selection> selections = new ArrayList<>();
            Selection firstPoint = null;
            // iterate the grid and create collection of detected blocks
            for (int i = 0; i < selected.length; i++) {
                for (int j = 0; j < selected[i].length; j++) {
                    if (selected[i][j]) {
                        selectedCount++;
                        Selection point = new Selection(i, j, i, j);
                        if (firstPoint != null && firstPoint.touches(point)) {
                            // expand returns firstPoint again when no merge happens, so removing
                            // it first avoids a duplicate.
                            selections.remove(firstPoint);
                            Deque<Selection> expanded = firstPoint.expand(point);
                            selections.addAll(expanded);
                            firstPoint = expanded.getLast();
                        } else {
                            firstPoint = point;
                            selections.add(point);
                        }
                    }
                }
            }
            points = Selection.combine(selections);
        }
        // check for errors in the computations
        int pointCellSum = 0;
        for (Selection p : points) {
            pointCellSum += p.getCellCount();
            for (Selection other : points) {
                if (p.intersects(other) && !Objects.equals(p, other)) {
                    throw new ArithmeticException(Translator.translate("utils.grid.pointsoverlap")); //NON-NLS
                }
            }
        }
        if (selectedCount != pointCellSum) {
            // grid was found in a wrong way, thus cellsum differ from the selected grid elements
            throw new ArithmeticException(Translator.translate("utils.grid.volumediffers")); //NON-NLS
        }
        return new HashSet<>(points);
    }

    /**
     * Grows a rectangle from (x, y) along the first index while column y stays selected and
     * uncovered. The second-index end shrinks to the shortest run seen, so every enclosed cell is
     * selected. Example: runs ending at 4 then 2 give ye = 2.
     */
    private static Selection createPoint(int x, int y, int maxx, int maxy, boolean[][] selected, Collection<Selection> points) {
        int xe = maxx;
        int ye = maxy;
        for (int i = x; i < selected.length; i++) {
            int ymax = maxy;
            if (!selected[i][y]) {
                // every point from here down is false => maximum rectangle is found
                xe = i - 1;
                break;
            }
            if (isIn(i, y, points)) {
                xe = i - 1;
                break;
            }
            for (int j = y; j < selected[i].length; j++) {
                if (!selected[i][j]) {
                    // every point from here down is false => maximum rectangle is found
                    // but it should not be cut off at the end, if it belongs continuously together
                    ymax = j - 1;
                    break;
                }
                if (isIn(i, j, points)) {
                    ymax = j - 1;
                    break;
                }
            }
            // extend rectangle on end to the right => smaller rectangle
            ye = Math.min(ye, ymax);
        }
        return new Selection(x, y, xe, ye);
    }

    private static boolean isIn(int x, int y, Collection<Selection> points) {
        // if there is at least one point this coordinate is in, it is covered by an other selection
        return points.stream().anyMatch(p -> p.contains(x, y));
    }

    /**
     * Selects every grid field that has a material.
     *
     * @return an array with each grid field selected
     */
    public static boolean[][] selectWholeGrid(IGrid grid) {
        // Dimensions follow the grid: first index x, second index y. A cell counts as selected
        // when its material is not null.
        boolean[][] selected = new boolean[grid.getSizeX()][grid.getSizeY()];
        for (int i = 0; i < selected.length; i++) {
            for (int j = 0; j < selected[i].length; j++) {
                selected[i][j] = (grid.getGridElement(i, j).getMaterial() != null);
            }
        }
        return selected;
    }

    public static Set<Selection> selectWholeGridPositions(IWufiData data) {
        return selectWholeGridPositions(data.getGrid());
    }

    /**
     * Calculates the rectangles covering every grid field that has a material.
     *
     * @return a set of rectangles covering the selected grid fields
     */
    public static Set<Selection> selectWholeGridPositions(IGrid grid) {
        return getSelections(selectWholeGrid(grid));
    }

}
