/*
 * Lets the user pick a straight line between two corner points of the grid elements that have a
 * material, and reports it as one Selection. fromGrid resets the corner arrays and the point set
 * through setupGrid. userDraw rebuilds the edge and catch circles from rec on every paint and
 * draws them together with the chosen line. The inner mouse handler reads those circles to track
 * the hovered corner and, on click, adds, replaces or removes points. mouseClicked lets the point
 * set grow to at most two points on a common row or column, and getSelectedPoints turns them into
 * an ordered Selection.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.grid;

import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.IMaterial;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config.GridConfigurationProperty;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.gui.FunctionalActionBuilder;

import java.awt.AWTException;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;

import jiconfont.icons.FontAwesome;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Element zum Auswählen von mehreren Punkten
 */
public class WufiGridLine extends AbstractWufiGrid {
    /**
     * Der Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(WufiGridLine.class);
    /**
     * Durchmesser des Kreises
     */
    static final double CIRCLE_WIDTH = 15;
    /**
     * Dicke der Linie in Pixeln
     */
    static final float LINE_WIDTH = 4f;

    /**
     * Draw Method: serialUID
     */
    private static final long serialVersionUID = -5378373072249414642L;

    /**
     * The property, whether gridElements which should be selected can be activated by clicking on its center point instead of one of its lines<br><br>
     * Default: false
     */
    private final boolean selectCenterOnClick;
    /**
     * the selected points
     */
    private Set<Point> line;
    /**
     * the edge points of all grid elements which have a material
     */
    Ellipse2D[][] edges;
    /**
     * all catch positions of all grid elements which have a material
     */
    Ellipse2D[][] catchCircles;
    /**
     * ob die wand überhaupt gezeichnet werden sollen
     */
    private boolean[][] draw2;

    /**
     * Whether to catch the mouse
     */
    private final BooleanProperty catchMouse = new SimpleBooleanProperty();

    /**
     * whether to draw the catch circles
     */
    private final BooleanProperty drawCatchCircles = new SimpleBooleanProperty();

    /**
     * Konstruktor
     *
     * @param exceptionHandler the exceptionHandler
     * @param configuration    the grid configuration core
     */
    public WufiGridLine(IExceptionHandler exceptionHandler, GridConfigurationProperty configuration) {
        // Delegates with selectCenterOnClick false, so a click selects only the corner whose edge
        // circle is currently captured by the mouse handler.
        this(exceptionHandler, configuration, false);
    }

    /**
     * Konstruktor
     *
     * @param exceptionHandler   the exceptionHandler
     * @param selectCenterOnClick Ob das Zentrum am Maus-Click ausgewählt werden soll, ansonsten nur die Kanten
     * @param configuration      the core
     */
    protected WufiGridLine(IExceptionHandler exceptionHandler, GridConfigurationProperty configuration, boolean selectCenterOnClick) {
        super(exceptionHandler);
        this.selectCenterOnClick = selectCenterOnClick;
        // One SelectMouse instance serves as both click and motion listener, so the captured
        // circle and corner indices recorded by mouseMoved are the ones mouseClicked reads.
        SelectMouse m = new SelectMouse();
        addMouseListener(m);
        addMouseMotionListener(m);

        JHelpAction.setHelpIdforComponent(this, "trBereichsauswahlEinstellungenAreaSelectionSettings");

        // Bidirectional bindings keep both flags in step with the configuration, so a change on
        // either side shows up on the other.
        Bindings.bindBidirectional(catchMouse, configuration.snapMouseProperty());
        Bindings.bindBidirectional(drawCatchCircles, configuration.drawCatchCirclesProperty());

        popupUser.addSeparator();

        // The action writes the checkbox state into catchMouse; setSelected then copies the bound
        // starting value, and the listener pushes later property changes back to the checkbox.
        JCheckBoxMenuItem catchMouseMenu = new FunctionalActionBuilder()
                .translationKey("grid.catchMouse")
                .helpId("trBereichsauswahlEinstellungenAreaSelectionSettings")
                .iconCode(FontAwesome.MAGNET)
                .createCheckboxMenuItem(actionEvent -> catchMouse.set(((AbstractButton) actionEvent.getSource()).isSelected()));
        catchMouseMenu.setSelected(catchMouse.get());
        catchMouse.addListener((observable, oldValue, newValue) -> catchMouseMenu.setSelected(newValue));
        popupUser.add(catchMouseMenu);

        // Toggling this flag changes what userDraw paints, so its action repaints at once, while
        // the magnet item above does not.
        JCheckBoxMenuItem drawCatch = new FunctionalActionBuilder()
                .translationKey("grid.drawCatchingPositions")
                .helpId("trBereichsauswahlEinstellungenAreaSelectionSettings")
                .iconCode(FontAwesome.CIRCLE)
                .createCheckboxMenuItem(actionEvent -> {
                    this.drawCatchCircles.set(((AbstractButton) actionEvent.getSource()).isSelected());
                    repaintGui();
                });
        drawCatch.setSelected(drawCatchCircles.get());
        this.drawCatchCircles.addListener((observable, oldValue, newValue)
                -> drawCatch.setSelected(newValue));
        popupUser.add(drawCatch);
    }


    @Override
    public void fromGrid(IGrid grid, Set<Selection> points, boolean clearSelection) {
        // The superclass call comes before setupGrid, which reads grid, layoutX and layoutY; a
        // null grid returns before setupGrid and leaves the previous arrays and points in place.
        super.fromGrid(grid, points, clearSelection);
        if (grid == null) {
            return;
        }
        // setupGrid creates a fresh point set, so earlier points are dropped whatever
        // clearSelection says.
        setupGrid();
        if (points != null) {
            // Only one Selection is accepted; a larger set throws after the old points are already
            // gone.
            if (points.size() > 1) {
                throw new IllegalArgumentException(Translator.translate("grid.error.multipleline"));
            }
            // Each Selection adds its start and end corners; if both are equal, the set holds a
            // single point and getSelectedPoints then returns an empty set.
            for (Selection p : points) {
                line.add(new Point(p.getXstart(), p.getYstart()));
                line.add(new Point(p.getXend(), p.getYend()));
            }
        }
        repaintGui();
    }

    @Override
    public void clearSelection() {
        // line is created only in setupGrid, so this needs an earlier fromGrid call with a
        // non-null grid.
        line.clear();
        repaintGui();
    }

    @Override
    public void fromGrid(IGrid grid) {
        super.fromGrid(grid);
        if (grid == null) return;
        // As in the overload above, setupGrid leaves the point set empty.
        setupGrid();
        repaintGui();
    }

    /**
     * Allocates one slot per layout position for the corner circles and material flags and starts
     * an empty point set. The circle arrays are allocated here so the mouse handlers find arrays
     * before the first paint. draw2 is true only where the grid element has a material, and only
     * those elements get corner circles in userDraw.
     */
    private void setupGrid() {
        edges = new Ellipse2D[layoutX.length][layoutY.length];
        catchCircles = new Ellipse2D[layoutX.length][layoutY.length];
        draw2 = new boolean[layoutX.length][layoutY.length];
        line = new HashSet<>(16);

        for (int i = 0; i < draw2.length; i++) {
            for (int j = 0; j < draw2[i].length; j++) {
                IMaterial m = grid.getGridElement(i, j).getMaterial();
                if (m != null) {
                    draw2[i][j] = true;
                }
            }
        }
    }

    @Override
    public Set<Selection> getSelectedPoints() {
        // Returns an empty set unless exactly two points are chosen. For example, (2,5) and (2,1)
        // give Selection(2,1,2,5), and (7,3) and (4,3) give Selection(4,3,7,3).
        Set<Selection> tmp = new HashSet<>(line.size() * 4 / 3);
        if (line.size() == 2) {
            // add linepoints to the temp list
            Iterator<Point> it = line.iterator();
            Point p1 = it.next();
            Point p2 = it.next();
            int x1, y1, x2, y2;
            // Same column means a vertical line. Otherwise the points are taken to share p1's row,
            // which mouseClicked ensures for the points it adds.
            if (p1.x == p2.x) {
                x1 = x2 = p1.x;
                y1 = Math.min(p1.y, p2.y);
                y2 = Math.max(p1.y, p2.y);
            } else {
                y1 = y2 = p1.y;
                x1 = Math.min(p1.x, p2.x);
                x2 = Math.max(p1.x, p2.x);
            }

            tmp.add(new Selection(x1, y1, x2, y2));

        }
        return tmp;
    }

    /**
     * Berechnet die Distanz für die Höhe eines Segmentes<br>
     * Hacky Shit für Linie<br>
     * <ol>
     * <li>Gib die Höhe als 0 zurück, wenn sie nur eine Zeile allein sind->Linie wird gezeichnet<br>
     * <li>Ansonsten, rufe auf {@link IGrid#calculateSelectionHeight(int, int)}
     * </ol>
     *
     * @param element0 the first element
     * @param element1 the last element
     * @return the size
     */
    @Override
    protected double getSelectionDy(int element0, int element1) {
        // A span of one row, such as element0 3 and element1 4, gets height 0 so the selection is
        // drawn as a line; 3 and 5 ask the grid.
        if (element0 == element1 - 1) return 0;
        return grid.calculateSelectionHeight(element0, element1);
    }

    /**
     * Berechnet die Distanz für die Breite eines Segmentes<br>
     * Hacky Shit für Linie<br>
     * <ol>
     * <li>Gib die Breite als 0 zurück, wenn sie nur eine Spalte allein sind->Linie wird gezeichnet<br>
     * <li>Ansonsten, rufe auf {@link IGrid#calculateSelectionWidth(int, int)}
     * </ol>
     *
     * @param element0 the first element
     * @param element1 the last element
     * @return the size
     */
    @Override
    protected double getSelectionDx(int element0, int element1) {
        // Same rule as getSelectionDy, applied to columns.
        if (element0 == element1 - 1) return 0;
        return grid.calculateSelectionWidth(element0, element1);
    }

    @Override
    protected void userDraw(Graphics2D gc) {
        double zoom = getZoom();

        // The catch-circle diameter grows with zoom: zoom 30 gives 30*2/15 = 4, while edge circles
        // keep the fixed CIRCLE_WIDTH.
        double catchCirclesWidth = zoom * 2 / CIRCLE_WIDTH;

        // Rebuilt on every paint from rec, so the mouse handlers test against the geometry of the
        // last paint. Corners not touched by any element with material stay null.
        edges = new Ellipse2D[layoutX.length][layoutY.length];
        catchCircles = new Ellipse2D[layoutX.length][layoutY.length];

        for (int i = 0; i < draw2.length; i++) {
            for (int j = 0; j < draw2[i].length; j++) {
                if (draw2[i][j]) {
                    catchCircles(i, j, catchCirclesWidth);
                }
            }
        }

        // Catch circles are painted grey only when enabled; they are computed either way because
        // mouseMoved snaps to them.
        if (drawCatchCircles.get()) {
            Color color = new Color(127, 127, 127);
            drawShapes(gc, catchCircles, color, color);
        }

        /* Draw the (perpendicular)line between the string-points */
        if (line.size() == 2) {
            // p1 and p2 come in no fixed order from the HashSet, which does not matter for drawing
            // a segment.
            Iterator<Point> it = line.iterator();
            Point p1, p2;
            p1 = it.next();
            p2 = it.next();

            // The current stroke is saved and restored so the wider line stroke does not carry
            // over into later drawing.
            Stroke s = gc.getStroke();

            Ellipse2D e1 = edges[p1.x][p1.y], e2 = edges[p2.x][p2.y];
            // A selected corner has no edge circle when no element with material touches it in the
            // current layout; then the line is skipped, but the stroke is still restored.
            if (e1 != null && e2 != null) {
                Line2D line2d = new Line2D.Double(e1.getCenterX(), e1.getCenterY(), e2.getCenterX(), e2.getCenterY());
                gc.setColor(Color.LIGHT_GRAY);
                gc.setStroke(new BasicStroke(LINE_WIDTH));
                gc.draw(line2d);
            }
            gc.setStroke(s);
        }

        /* Draw selected points */
        for (Point p : line) {
            if (p.x < 0 || p.y < 0) return;
            drawShape(gc, edges[p.x][p.y], Color.CYAN, Color.BLACK);
        }
    }

    /**
     * Calculate the edge and catch circles at the corners of the grid element on position (x,y)
     *
     * @param x the x value
     * @param y the y value
     * @param R diameter of the catch circles
     */
    protected void catchCircles(int x, int y, double R) {
        // Each element owns the corners at (x, y), (x+1, y), (x, y-1) and (x+1, y-1), so these
        // indices must exist in rec and in both arrays. Neighbouring elements share corners and
        // overwrite the same slots with the same centres. Both circles are centred on the top-left
        // point of the rect at that index.
        Ellipse2D[][] c = catchCircles;
        for (int i = 0; i <= 1; i++) {
            for (int j = 0; j <= 1; j++) {
                int xi = x + i, yj = y - j;
                Rectangle2D rect = rec[xi][yj];
                edges[xi][yj] = createCircle(rect.getX(), rect.getY(), CIRCLE_WIDTH);
                c[xi][yj] = createCircle(rect.getX(), rect.getY(), R);
            }
        }
    }

    /**
     * creates a new circle at position x,y with diameter scaling
     *
     * @param x       the x value to create at
     * @param y       the y value to create at
     * @param scaling the diameter
     * @return the circle
     */
    protected Ellipse2D.Double createCircle(double x, double y, double scaling) {
        // Shifts the frame by half the diameter so the circle is centred on (x, y): x = 10 and
        // scaling = 15 give a frame from 2.5 to 17.5.
        return new Ellipse2D.Double(x - scaling / 2, y - scaling / 2, scaling, scaling);
    }


    /**
     * Tracks the corner under the pointer while the mouse moves and edits the point set on click.
     * old is the captured edge circle and x, y are its corner indices. lastCapture is the circle
     * last snapped to, which stops the pointer from being moved onto the same circle again.
     */
    private class SelectMouse extends MouseAdapter implements MouseMotionListener {

        /**
         * the mounted object
         */
        private Ellipse2D old, lastCapture;

        /**
         * the coordinates of the last mount
         */
        private int x, y;
        /**
         * the robot
         */
        private Robot robot;
        /**
         * ob ein robot verfügbar ist
         */
        private boolean withRobot;

        /**
         * If no Robot can be created, withRobot stays false and mouseMoved returns at once. old
         * then never gets set, so clicks can select a corner only through selectCenterOnClick.
         */
        public SelectMouse() {
            try {
                robot = new Robot();
                withRobot = true;
            } catch (AWTException ignored) {
                withRobot = false;
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Clicks with Ctrl or Shift held are ignored. A plain click counts only if it lands
            // inside the circle captured by mouseMoved, whose corner indices are in x and y.
            if (!e.isControlDown() && !e.isShiftDown()) {
                Point point = e.getPoint();
                boolean selectionIsValid = old != null && old.contains(point);

                // With selectCenterOnClick, a click inside an element that has a material replaces
                // the captured corner with that element's grid position.
                if (selectCenterOnClick) {
                    Point gridPoint = asGridPosition(point);
                    if (gridPoint != null) {
                        IMaterial material = grid.getGridElement(gridPoint.x, gridPoint.y).getMaterial();
                        if (material != null) {
                            x = gridPoint.x;
                            y = gridPoint.y;
                            selectionIsValid = true;
                        }
                    }
                }
                // Clicking a corner that is already chosen removes it, so a second click on the
                // same corner undoes the first.
                if (selectionIsValid) {
                    Point selected = null;
                    for (Point p : line) {
                        if (p.x == x && p.y == y) {
                            selected = p;
                            break;
                        }
                    }
                    if (selected != null) {
                        line.remove(selected);
                    } else {
                        // A new corner is added only if it shares a row or column with a point
                        // that is kept, so mouseClicked never lets the set grow beyond two points
                        // or hold two points off a common row or column.
                        switch (line.size()) {
                            case 0:
                                line.add(new Point(x, y));
                                break;
                            case 1:
                                Iterator<Point> it = line.iterator();
                                Point p = it.next();
                                if (x == p.x || y == p.y) {
                                    line.add(new Point(x, y));
                                }
                                break;
                            case 2:
                                it = line.iterator();
                                Point p1 = it.next();
                                Point p2 = it.next();
                                // With two points, the click replaces one end. If it lines up with
                                // both, the nearer end is dropped: p1 (0,0), p2 (0,5) and a click
                                // at (0,2) give distances 2 and 3, so p1 goes and (0,2)-(0,5)
                                // remains; equal distances drop p2. If it lines up with one, the
                                // other end is dropped: a click at (3,0) keeps p1 and makes
                                // (0,0)-(3,0). If it lines up with neither, nothing changes.
                                boolean r1 = p1.x == x || p1.y == y;
                                boolean r2 = p2.x == x || p2.y == y;

                                if (r1 && r2) {
                                    double dist1 = Math.sqrt(StrictMath.pow(p1.x - x, 2) + StrictMath.pow(p1.y - y, 2));
                                    double dist2 = Math.sqrt(StrictMath.pow(p2.x - x, 2) + StrictMath.pow(p2.y - y, 2));
                                    if (dist1 < dist2) {
                                        line.remove(p1);
                                    } else {
                                        line.remove(p2);
                                    }
                                } else if (r1) {
                                    line.remove(p2);
                                } else if (r2) {
                                    line.remove(p1);
                                }

                                if (r1 || r2) {
                                    line.add(new Point(x, y));
                                }
                                break;
                        }
                    }
                }
                // Repaints after every plain click, even when the point set did not change.
                repaintGui();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        /**
         * Dragging does not change the selection; only clicks do.
         */
        @Override
        public void mouseDragged(MouseEvent e) {
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            if (e.isControlDown() || e.isShiftDown() || !withRobot) return;
            // While nothing is captured, search for a circle; once one is captured, only leaving
            // it releases it, in the else branch.
            if (old == null) {
                switch (line.size()) {
                    case 0:
                        // With no points chosen, any edge circle can be captured; the first one
                        // containing the pointer, in scan order, wins.
                        for (int i = 0; i < edges.length; i++) {
                            for (int j = 0; j < edges[i].length; j++) {
                                Ellipse2D el = edges[i][j];
                                if (el == null) continue;

                                if (el.contains(e.getPoint())) {
                                    old = el;
                                    x = i;
                                    y = j;
                                    return;
                                }
                            }
                        }
                        // Nothing is hovered, so the last snap is forgotten and a later capture
                        // may move the pointer again.
                        lastCapture = null;
                        break;
                    case 1:
                    case 2:
                        // With one or two points, only catch circles whose column or row matches a
                        // chosen point qualify. The one whose centre is nearest the pointer by
                        // squared distance wins; x and y take its indices, but the edge circle at
                        // that corner becomes the captured area.
                        double distance = Double.MAX_VALUE;
                        Ellipse2D point = null;

                        for (int i = 0; i < catchCircles.length; i++) {
                            for (int j = 0; j < catchCircles[i].length; j++) {
                                Ellipse2D el = catchCircles[i][j];
                                if (el == null) continue;

                                if (el.contains(e.getPoint())) {
                                    // mache dies nur, wenn sie entweder die x oder y Achse mit der anderen linie teilen
                                    boolean found = false;
                                    for (Point p : line) {
                                        if (i == p.x || j == p.y) {
                                            found = true;
                                        }
                                    }

                                    if (found) {
                                        double dist = e.getPoint().distanceSq(el.getCenterX(), el.getCenterY());
                                        if (dist < distance) {
                                            x = i;
                                            y = j;
                                            point = edges[i][j];
                                            distance = dist;
                                        }
                                    }
                                }
                            }
                        }
                        // A capture happens only when the best circle differs from the last snap;
                        // old then becomes the edge circle that mouseClicked tests.
                        if (point != null && !Objects.equals(point, lastCapture)) {
                            lastCapture = point;
                            old = point;

                            if (catchMouse.get()) {
                                // try to catch the mouse
                                Point p = jp.getLocationOnScreen();
                                int newX = (int) old.getCenterX() + p.x;
                                int newY = (int) old.getCenterY() + p.y;
                                robot.mouseMove(newX, newY);
                            }
                        }
                        break;
                }
            } else {
                // The capture ends as soon as the pointer leaves old, and lastCapture is cleared
                // so the same circle can snap again. x and y keep their values, but mouseClicked
                // ignores them without a capture unless selectCenterOnClick applies.
                if (!old.contains(e.getPoint())) {
                    old = null;
                    lastCapture = null;
                }
            }
        }
    }

}
