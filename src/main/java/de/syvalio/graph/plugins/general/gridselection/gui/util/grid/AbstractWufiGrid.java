/*
 * Draws a grid of material cells in a Swing panel, scaled to fit the panel, and lets the user zoom
 * with a Shift-drag and pan with a Ctrl-drag or any other mouse button. setupGrid copies the
 * grid's relative row and column sizes, makes the outer rows and columns thin, and records a
 * colour and a draw flag for each cell. paintComponent rebuilds a cached image only when the cache
 * was cleared or the panel size changed, and it refills rec, the cell rectangles in panel pixels.
 * The mouse handlers then find cells through rec. Hovering and dragging send status text as a
 * "position" property change and set HTML tooltips. Subclasses hold the selections, draw over the
 * cells and measure selected areas.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.grid;

import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.IGridElement;
import de.syvalio.graph.main.core.data.IMonitor;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.et.IMaterial;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.util.ExportUtilities;
import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.main.util.guiutil.ImageSelection;
import de.syvalio.graph.main.util.guiutil.dispatcher.ControlShiftKeyEventDispatcher;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.gui.FunctionalActionBuilder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

import jiconfont.icons.FontAwesome;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply selection storage (clearSelection, getSelectedPoints), overlay drawing
 * (userDraw) and the physical size of an index range (getSelectionDx/Dy); everything else is
 * driven from here.
 */
public abstract class AbstractWufiGrid extends JPanel {
    private static final Logger logger = LoggerFactory.getLogger(AbstractWufiGrid.class);
    /**
     * Side length in pixels of the monitor icon drawn in paintComponent.
     */
    public static final int MONITOR_SIZE = 16;
    /**
     * Colour stored for cells without material; such a cell is painted only when drawBoundary
     * marks it as a neighbour of a material cell.
     */
    static final Color BOUNDARY_COLOR = Color.BLUE;
    /**
     * The Constant BOUNDARY.
     */
    private static final float BOUNDARY = 0.01f;
    /**
     * The three action commands share the handler export(ActionEvent), which tells the menu items
     * apart by these strings.
     */
    private static final String EXPORT_VIEW = "export_view";
    private static final String EXPORT_ASSEMBLY = "export_assembly";
    private static final String CLIPBOARD = "clipboard";

    /**
     * Delays in milliseconds that the shared ToolTipManager uses while the pointer is over the
     * panel; mouseExited restores the saved values.
     */
    private static final int TOOLTIP_DISMISS_DELAY = 10 * 1000;
    private static final int TOOLTIP_INITIAL_DELAY = 100;
    private static final int TOOLTIP_RESHOW_DELAY = 100;

    /**
     * Separates the x and y parts of a 2D material name in firePropertyChange(int, int, String).
     */
    private static final Pattern MATERIAL_NAME_SEPARATOR_2D = Pattern.compile("::");

    /**
     * Outline colour of the cells, also the XOR colour of the zoom rubber band.
     */
    final Color gridColor;
    /**
     * Reference to this panel for the anonymous key dispatcher and the inner mouse class.
     */
    final AbstractWufiGrid jp;
    /**
     * Menu installed when fromGrid is called with isUser true; it also has the clear-selection
     * item, which popupNonUser lacks.
     */
    final JPopupMenu popupUser;
    private final JPopupMenu popupNonUser;
    private final IExceptionHandler handler;
    /**
     * Registered with the global KeyboardFocusManager only while the panel is displayable
     * (addNotify/removeNotify).
     */
    private final ControlShiftKeyEventDispatcher keyDispatcher;
    /**
     * The ToolTipManager delays found at construction, restored when the pointer leaves the panel.
     */
    private final int dismissDelay;
    private final int initialDelay;
    private final int reshowDelay;
    /**
     * Toolkit.getImage may load asynchronously; drawImage later gets this panel as observer, so
     * the panel repaints once the icon is loaded.
     */
    private final Image monitor = getToolkit().getImage(GuiUtil.class.getResource("/de/syvalio/graph/main/gui/res/monitor.png"));

    /**
     * true ==> 1D; false ==> 2D
     */
    protected boolean is1D;
    /**
     * Stays null until fromGrid receives a non-null grid; paintComponent draws only the background
     * before that.
     */
    protected IGrid grid;
    /**
     * Cached rendering at panel size; setting it to null makes the next paintComponent rebuild it
     * and refill rec.
     */
    @Nullable
    private BufferedImage image;
    /**
     * Copy of image at the virtual size, taken in paintComponent only when the panel matches the
     * virtual size in one dimension; the assembly export uses it.
     */
    @Nullable
    private BufferedImage constructionImage;
    /**
     * One rectangle per cell in panel pixels (virtual position minus the visible offset), indexed
     * [column][row]; paintComponent fills it and the hit tests read it.
     */
    Rectangle2D[][] rec;
    Color[][] color;
    /**
     * true: draw; false: not draw
     */
    boolean[][] draw;
    /**
     * All cell indices from (0, 0) to (columns - 1, rows - 1); used as index bounds, not as a zoom
     * state.
     */
    Selection noZoom;

    /**
     * Relative column widths and row heights copied from the grid, with the first and last entries
     * replaced by the thin boundary size.
     */
    float[] layoutX;
    float[] layoutY;

    /**
     * Window into the virtual canvas: its start is the scroll offset in virtual pixels and its
     * length is the panel size.
     */
    private Selection visible;
    /**
     * Sum of the adjusted layoutX; a column's pixel width is virtualWidth * layoutX[i] /
     * lengthLayoutX.
     */
    private float lengthLayoutX;
    private float lengthLayoutY;
    /**
     * Panel size seen by the last paint; setupGrid resets these to 0 so the next paint recomputes
     * visible and the virtual size.
     */
    private int oldHeight;
    private int oldWidth;
    /**
     * Pixel size of the whole grid at the current zoom; it can exceed the panel, and visible then
     * selects the shown part.
     */
    private int virtualWidth;
    private int virtualHeight;
    /**
     * Last "position" text sent, passed as the old value of the next event.
     */
    private String oldMessage;

    /**
     * A Swing component has only one parent, so each export item is created twice, once for each
     * popup menu.
     */
    AbstractWufiGrid(IExceptionHandler handler) {
        jp = this;
        this.handler = handler;
        setBackground(Color.GRAY);
        gridColor = Color.DARK_GRAY;
        ZoomMouse m = new ZoomMouse();
        addMouseListener(m);
        addMouseMotionListener(m);

        // tool tip management
        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        // ToolTipManager is shared by the whole application, so the old delays are kept for
        // restoring on mouse exit.
        initialDelay = toolTipManager.getInitialDelay();
        dismissDelay = toolTipManager.getDismissDelay();
        reshowDelay = toolTipManager.getReshowDelay();

        popupUser = new JPopupMenu(Translator.translate("grid.menu"));
        popupNonUser = new JPopupMenu(Translator.translate("grid.menu"));

        // Clear all selections
        JMenuItem mi = new FunctionalActionBuilder().translationKey("grid.deselect.material.all") //
                .helpId("trBereichsauswahlEinstellungenAreaSelectionSettings") //
                .createMenuItem(this::clearSelection);
        popupUser.add(mi);

        // One builder yields two separate export submenus, one for each popup.
        FunctionalActionBuilder export =
                new FunctionalActionBuilder().translationKey("grid.export").iconCode(FontAwesome.ANGLE_DOUBLE_RIGHT);
        JMenu exportMenu = export.createMenu();
        popupNonUser.add(exportMenu);

        JMenu exportMenuUser = export.createMenu();
        popupUser.add(exportMenuUser);

        FunctionalActionBuilder exportAction = new FunctionalActionBuilder().translationKey("grid.export.view")
                .actionCommand(EXPORT_VIEW)
                .helpId("trBereichsauswahlEinstellungenAreaSelectionSettings");
        // Every export item calls export(ActionEvent), which branches on the action command set on
        // the builder.
        exportMenuUser.add(exportAction.createMenuItem(this::export));
        exportMenu.add(exportAction.createMenuItem(this::export));

        FunctionalActionBuilder exportAssembly = new FunctionalActionBuilder().translationKey("grid.export.assembly")
                .actionCommand(EXPORT_ASSEMBLY)
                .helpId("trBereichsauswahlEinstellungenAreaSelectionSettings");
        exportMenuUser.add(exportAssembly.createMenuItem(this::export));
        exportMenu.add(exportAssembly.createMenuItem(this::export));

        FunctionalActionBuilder copy = new FunctionalActionBuilder().translationKey("grid.export.view.clipboard")
                .iconCode(FontAwesome.CLIPBOARD)
                .actionCommand(CLIPBOARD);
        exportMenuUser.add(copy.createMenuItem(this::export));
        exportMenu.add(copy.createMenuItem(this::export));

        // change mouse cursor in view when hitting or releasing Ctrl or Shift
        keyDispatcher = new ControlShiftKeyEventDispatcher() {

                    @Override
                    public boolean dispatchKeyEvent(KeyEvent e) {
                        // super runs first so the Ctrl/Shift state is up to date; Ctrl wins over
                        // Shift, the same order mouseDragged uses to choose between panning and
                        // zooming; the original result is returned, so event handling is
                        // unchanged.
                        boolean result = super.dispatchKeyEvent(e);
                        if (isCtrlPressed()) {
                            GuiUtil.setMoveCursor(jp);
                        } else if (isShiftPressed()) {
                            GuiUtil.setMagnifierGlassCursor(jp);
                        } else {
                            GuiUtil.setDefaultCursor(jp);
                        }
                        return result;
                    }
                };
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Removing first ensures the dispatcher is never registered twice when addNotify runs
        // again.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);
    }

    @Override
    public void removeNotify() {
        // The focus manager is global; without removal the dispatcher would keep changing the
        // cursor of a panel no longer shown and keep it reachable.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
        super.removeNotify();
    }

    /**
     * Creates this widget from the given grid and the given currently selected points.
     *
     * @param grid     the gridConfig to display
     * @param points   the selected points
     * @param isUser    true if the user is able to select points
     */
    public void fromGrid(IGrid grid, Set<Selection> points, boolean isUser) {
        // The popup is chosen before the null check, so the menu follows isUser even when no grid
        // is given.
        if (isUser) {
            setComponentPopupMenu(popupUser);
        } else {
            setComponentPopupMenu(popupNonUser);
        }
        popupUser.setEnabled(isUser);
        if (grid == null) {
            return;
        }
        setupGrid(grid);
    }

    public abstract void clearSelection();

    /**
     * Adapts the no-argument clearSelection to the menu item's ActionEvent callback.
     */
    private void clearSelection(ActionEvent event) {
        clearSelection();
    }

    /**
     * Creates this widget from the given grid.
     *
     * @param grid the gridConfig to display.
     */
    public void fromGrid(IGrid grid) {
        if (grid == null) {
            return;
        }
        setupGrid(grid);
    }

    /**
     * Resets all per-grid state. Example: layoutX {1, 2, 2, 1} sums to 6, so fx = 0.06 and layoutX
     * becomes {0.06, 2, 2, 0.06} with lengthLayoutX = 4.12; the outer columns shrink to thin
     * strips.
     */
    private void setupGrid(IGrid grid) {
        this.grid = grid;
        image = null;
        // The boundary edits below change only these copies.
        layoutX = grid.getRelativeGridLayoutX().clone();
        layoutY = grid.getRelativeGridLayoutY().clone();
        int lengthX = layoutX.length;
        int lengthY = layoutY.length;
        noZoom = new Selection(0, 0, lengthX - 1, lengthY - 1);

        // The outer rows are always boundary rows, so three rows mean one inner row of cells.
        is1D = lengthY == 3;

        float fx = 0;
        for (float tmpX : layoutX) {
            fx += tmpX;
        }

        float fy = 0;
        for (float tmpY : layoutY) {
            fy += tmpY;
        }

        fx = fx * BOUNDARY;
        fy = fy * BOUNDARY;
        // Guards the index writes against an empty layout.
        if (lengthX > 0) {
            layoutX[0] = fx;
            layoutX[lengthX - 1] = fx;
        }
        if (lengthY > 0) {
            layoutY[0] = fy;
            layoutY[lengthY - 1] = fy;
        }
        lengthLayoutX = 0;
        for (float aLayoutX : layoutX) {
            lengthLayoutX += aLayoutX;
        }
        lengthLayoutY = 0;
        for (float aLayoutY : layoutY) {
            lengthLayoutY += aLayoutY;
        }

        // Flags start false; a cell is drawn only if it has material or touches a cell that has,
        // so cells far from any material are left as gray background.
        draw = new boolean[lengthX][lengthY];
        color = new Color[lengthX][lengthY];
        Color c;
        for (int i = 0; i < lengthX; i++) {
            for (int j = 0; j < lengthY; j++) {
                IMaterial m = grid.getGridElement(i, j).getMaterial();
                if (m == null) {
                    c = BOUNDARY_COLOR;
                } else {
                    c = m.getColor();
                    draw[i][j] = true;
                    // drawBoundary reads noZoom, which is set above, for its index bounds.
                    drawBoundary(i, j);
                }
                color[i][j] = c;
            }
        }

        rec = new Rectangle2D[lengthX][lengthY];
        virtualWidth = 0;
        virtualHeight = 0;
        // Placeholder only; because oldWidth and oldHeight are reset below, the next paint
        // replaces it with the real panel size.
        visible = Selection.of(0, 0, 1, 1);

        oldWidth = 0;
        oldHeight = 0;
        revalidate();
        repaint();
    }


    /**
     * Marks the up to eight neighbours of cell (i, j) as drawn, kept inside noZoom; for the corner
     * (0, 0) only (0, 1), (1, 0) and (1, 1) are set.
     */
    private void drawBoundary(int i, int j) {
        if (i > noZoom.getXstart()) {
            if (j < noZoom.getYend()) {
                draw[i - 1][j + 1] = true;
            }
            if (j > noZoom.getYstart()) {
                draw[i - 1][j - 1] = true;
            }
            draw[i - 1][j] = true;
        }
        if (j < noZoom.getYend()) {
            draw[i][j + 1] = true;
        }
        if (j > noZoom.getYstart()) {
            draw[i][j - 1] = true;
        }
        if (i < noZoom.getXend()) {
            if (j < noZoom.getYend()) {
                draw[i + 1][j + 1] = true;
            }
            if (j > noZoom.getYstart()) {
                draw[i + 1][j - 1] = true;
            }
            draw[i + 1][j] = true;
        }
    }

    public abstract Set<Selection> getSelectedPoints();


    /**
     * Marks the WTA cells. Does nothing by default.
     *
     * @param select
     * @param width
     */
    public void markWTACells(boolean select, double width) {
    }


    @Override
    protected void paintComponent(Graphics g) {
        // Size-change check and rebuild happen before drawing the cached image, so rec always
        // matches what is on screen.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        boolean repaint = false;
        // visible keeps its offset but takes the new panel size; the virtual size grows only when
        // the panel outgrows it and never shrinks here.
        if (grid != null && (oldWidth != getWidth() || oldHeight != getHeight())) {
            oldWidth = getWidth();
            oldHeight = getHeight();
            visible = Selection.of(visible.getXstart(), visible.getYstart(), oldWidth, oldHeight);
            if (visible.getXLength() > virtualWidth || visible.getYLength() > virtualHeight) {
                virtualResize();
            }
            repaint = true;
        }
        // Rebuilds after setupGrid, zoom, moveArea or repaintGui cleared the cache, or after a
        // resize.
        if (image == null && grid != null || repaint) {
            image = (BufferedImage) createImage(getWidth(), getHeight());
            Graphics2D gc = image.createGraphics();
            float startX = 0;
            for (int i = 0; i < layoutX.length; i++) {
                // Rows run from the last index to 0, so the highest row index is at the top and
                // row 0 at the bottom.
                float recWidth = virtualWidth * (layoutX[i] / lengthLayoutX);
                float startY = 0;
                for (int j = layoutY.length - 1; j >= 0; j--) {
                    float recHeight = virtualHeight * (layoutY[j] / lengthLayoutY);
                    Selection p = Selection.of(startX, startY, recWidth, recHeight);
                    // Subtracting the visible offset gives panel coordinates, so hit tests can use
                    // mouse positions as they are.
                    float f1 = startX - visible.getXstart();
                    float f2 = startY - visible.getYstart();
                    Rectangle2D s = new Rectangle2D.Float(f1, f2, recWidth, recHeight);
                    rec[i][j] = s;
                    // Every cell gets a rectangle, but only cells overlapping the window and
                    // flagged in draw are painted.
                    if (visible.intersects(p) && draw[i][j]) {
                        drawShape(gc, s, color[i][j], gridColor);
                    }
                    startY += recHeight;
                }
                startX += recWidth;
            }
            // Draw monitor markers
            Set<IMonitor> absMonPos = grid.getMonitorPositions();

            // A monitor is drawn in the middle row (j == 1) of the column whose index equals its
            // absolute cell number, centred horizontally on that cell; its y is half the smaller
            // of the cell height and the panel height less the icon, minus the icon size.
            for (int i = 0; i < layoutX.length; i++) {
                for (int j = layoutY.length - 1; j >= 0; j--) {
                    for (IMonitor k : absMonPos) {
                        if (i == k.getAbsoluteGridCellNumber() && j == 1) {
                            gc.drawImage(monitor, (int) (rec[i][j].getCenterX() - (MONITOR_SIZE / 2.)),
                                    (int) ((Math.min(visible.getYLength() - MONITOR_SIZE,
                                            rec[i][j].getHeight()) / 2.) - MONITOR_SIZE), MONITOR_SIZE, MONITOR_SIZE,
                                    this);
                        }
                    }
                }
            }
            // Called last so the subclass overlay lies above the cells and monitor icons.
            userDraw(gc);
        }
        g2.drawImage(image, 0, 0, null);

        // repaint is only true after a resize, so the copy is taken when a resize leaves the grid
        // fitted to the panel in one dimension.
        if (grid != null && repaint && (getHeight() == virtualHeight || getWidth() == virtualWidth)) {
            constructionImage = new BufferedImage(virtualWidth, virtualHeight, BufferedImage.TYPE_INT_RGB);
            constructionImage.createGraphics().drawImage(image, 0, 0, null);
        }
    }

    /**
     * Fits the virtual size to the visible area while keeping the aspect ratio of the layout.
     */
    private void virtualResize() {
        // Uses one scale for both axes so cells keep their proportions. Example: panel 1000x400
        // with lengths 4.12 and 2.06 gives fx ≈ 242.7 and fy ≈ 194.2, so f ≈ 194.2 and the virtual
        // size is 800x400, leaving 200 px of background on the right.
        float fx = visible.getXLength() / lengthLayoutX;
        float fy = visible.getYLength() / lengthLayoutY;
        float f = Math.min(fx, fy);
        virtualWidth = Math.round(lengthLayoutX * f);
        virtualHeight = Math.round(lengthLayoutY * f);
    }

    protected abstract void userDraw(Graphics2D g);

    /**
     * Calculates the height of the selected area in meters.
     *
     * @param start start index in y-direction
     * @param end   end index in y-direction
     * @return the height in meters
     */
    protected abstract double getSelectionDy(int start, int end);

    /**
     * Calculates the width of the selected area in meters.
     *
     * @param start start index in x-direction
     * @param end   end index in x-direction
     * @return the width in meters
     */
    protected abstract double getSelectionDx(int start, int end);

    /**
     * Determines the grid coordinates from the given coordinates in the JComponent coordinate system. If the grid
     * coordinates are not found null is returned.
     *
     * @param p the position in the JComponent coordinate system
     * @return a position in grid coordinates or null
     */
    Point asGridPosition(Point p) {
        if (p == null) {
            return null;
        }
        return asGridPosition(p.getX(), p.getY());
    }

    /**
     * Determines the grid coordinates from the given x, y coordinates in the JComponent coordinate system. If the grid
     * coordinates are not found null is returned.
     *
     * @param x
     * @param y
     * @return a position in grid coordinates or null
     */
    Point asGridPosition(double x, double y) {
        // Linear search; Rectangle2D.contains includes the left and top edges but not the right
        // and bottom, so a point on a shared edge belongs to one cell. The result holds cell
        // indices, not pixels.
        for (int i = 0; i < rec.length; i++) {
            for (int j = 0; j < rec[i].length; j++) {
                Rectangle2D r = rec[i][j];
                if (r.contains(x, y)) {
                    return new Point(i, j);
                }
            }
        }
        return null;
    }

    /**
     * Dragging upward or with no height resets the view to fit the panel. Otherwise, example:
     * window and virtual size 800x400, drag from (100, 50) to (300, 150) gives w = 200, h = 100,
     * zoom = 4, relative start (0.125, 0.125), virtual size 3200x1600 and window start (400, 200).
     */
    private void zoom(Point p1, Point p2) {
        if (p1.y >= p2.y) {
            visible = Selection.of(0, 0, getWidth(), getHeight());
            virtualResize();
        } else {
            int w = Math.abs(p2.x - p1.x);
            int h = Math.abs(p2.y - p1.y);
            int x = Math.min(p1.x, p2.x);
            int y = Math.min(p1.y, p2.y);
            float zoomX = (float) visible.getXLength() / w;
            float zoomY = (float) visible.getYLength() / h;
            float zoom = Math.min(zoomX, zoomY);
            float relativeX = (float) (x + visible.getXstart()) / virtualWidth;
            float relativeY = (float) (y + visible.getYstart()) / virtualHeight;
            virtualWidth = Math.round(virtualWidth * zoom);
            virtualHeight = Math.round(virtualHeight * zoom);
            x = Math.round(virtualWidth * relativeX);
            // Clamping keeps the window from passing the right and bottom edges of the enlarged
            // canvas.
            x = Math.min(x, virtualWidth - visible.getXLength());
            y = Math.round(virtualHeight * relativeY);
            y = Math.min(y, virtualHeight - visible.getYLength());
            visible = Selection.of(x, y, visible.getXLength(), visible.getYLength());
        }
        image = null;
        repaint();
    }

    /**
     * Average pixels per column, e.g. a virtual width of 800 over 40 columns gives 20.
     */
    protected double getZoom() {
        return ((double) virtualWidth) / layoutX.length;
    }

    /**
     * Builds the status text for a hovered cell; the element centre is multiplied by 1000 and
     * printed as mm.
     */
    void firePropertyChange(int x, int y, String materialName) {
        IGridElement e = grid.getGridElement(x, y);
        float dx = e.getCenterX();
        float dy = e.getCenterY();
        String newMessage;
        if (is1D) {
            newMessage = String.format("  %s %d | %s %.2f mm | %s %s",
                    Translator.translate("grid.element"),
                    x,
                    Translator.translate("position"),
                    dx * 1000f,
                    Translator.translate("material"),
                    materialName);
        } else {
            // In 2D the name must contain "::", since split[1] is read. "Steel::Steel" collapses
            // to "Steel" (startsWith, so "Steel A::Steel" also gives "Steel A"), while
            // "Steel::Wood" becomes "(x = Steel; y = Wood)".
            String[] split = MATERIAL_NAME_SEPARATOR_2D.split(materialName, -1);
            boolean equal = split[0].trim().startsWith(split[1].trim());
            if (equal) {
                materialName = split[0].trim();
            } else {
                materialName = String.format("(x = %s; y = %s)", split[0].trim(), split[1].trim());
            }
            newMessage = String.format("  %s (x = %d; y = %d) | %s ( x = %.2f mm; y = %.2f mm ) | %s %s",
                    Translator.translate("coordinate"),
                    x,
                    y,
                    Translator.translate("position"),
                    dx * 1000f,
                    dy * 1000f,
                    Translator.translate("material"),
                    materialName);
        }
        // Component.firePropertyChange sends nothing when the old and new values are equal and
        // non-null, so hovering within one cell sends no repeated events.
        firePropertyChange("position", oldMessage, newMessage);
        oldMessage = newMessage;
    }

    @Override
    public Point getToolTipLocation(MouseEvent e) {
        Point point = e.getPoint();
        // Offsets the tooltip 15 px right and down from the cursor.
        return new Point(point.x + 15, point.y + 15);
    }

    /**
     * Passes the given displayed grid coordinate range.
     *
     * @param x1 the first selected grid index in x-direction
     * @param y1 the first selected grid index in y-direction
     * @param x2 the second selected grid index in x-direction
     * @param y2 the second selected grid index in y-direction
     */
    void fireSelectionChange(int x1, int y1, int x2, int y2) {
        String newMessage = createSelectionMessage(x1, y1, x2, y2, false);
        firePropertyChange("position", oldMessage, newMessage);
        oldMessage = newMessage;
    }

    private String createSelectionMessage(Selection point, boolean addNewlines) {
        return createSelectionMessage(point.getXstart(), point.getYstart(), point.getXend(), point.getYend(),
                addNewlines);
    }

    /**
     * The right index is exclusive and clamped to the last index, e.g. x1 = 5, x2 = 2 measures
     * from 2 to min(6, last). The text shows x1 and x2 unsorted, as given. addNewlines lays the
     * HTML out over several lines for tooltips.
     */
    private String createSelectionMessage(int x1, int y1, int x2, int y2, boolean addNewlines) {
        int elementXLeft = Math.min(x1, x2);
        int elementYLeft = Math.min(y1, y2);
        int elementXRight = Math.min(Math.max(x1, x2) + 1, noZoom.getXend());
        int elementYRight = Math.min(Math.max(y1, y2) + 1, noZoom.getYend());

        double dx = getSelectionDx(elementXLeft, elementXRight);
        double dy = getSelectionDy(elementYLeft, elementYRight);

        StringBuilder sb = new StringBuilder(265);
        sb.append("<html><strong>");
        sb.append(Translator.translate("current.selection")).append(": </strong>");
        if (addNewlines) {
            sb.append("<br/>");
        }

        if (is1D) {
            sb.append(String.format("%s n\u2081 = %d \u2194 n\u2082 = %d | %s %.2f mm",
                    Translator.translate("grid.element"),
                    x1,
                    x2,
                    Translator.translate("width"),
                    dx * 1000));
        } else {
            sb.append(String.format("%s (x\u2081 = %d; y\u2081 = %d) \u2598 (x\u2082 = %d; y\u2082 = %d)",
                    Translator.translate("coordinates"),
                    x1,
                    y1,
                    x2,
                    y2));

            if (addNewlines) {
                sb.append("<br/>");
            } else {
                sb.append(" | ");
            }
            sb.append(String.format("%s (d<small>x</small> = %.2f mm; d<small>y</small> = %.2f mm)",
                    Translator.translate("dimensions"),
                    dx * 1000,
                    dy * 1000));
        }
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * Null entries are skipped by drawShape, so sparse shape arrays are allowed.
     */
    protected void drawShapes(Graphics2D gc, Shape[][] shapes, Color fillColor, Color drawColor) {
        for (int i = 0; i < shapes.length; i++) {
            for (int j = 0; j < shapes[i].length; j++) {
                drawShape(gc, shapes[i][j], fillColor, drawColor);
            }
        }
    }

    /**
     * Fill before outline, so the border stays visible on top of the fill.
     */
    protected void drawShape(Graphics2D gc, @Nullable Shape shape, Color fillColor, Color drawColor) {
        if (shape != null) {
            gc.setColor(fillColor);
            gc.fill(shape);
            gc.setColor(drawColor);
            gc.draw(shape);
        }
    }

    /**
     * Clears the cache so the next paint rebuilds it; this also erases XOR drawings made directly
     * on the screen.
     */
    protected void repaintGui() {
        image = null;
        revalidate();
        repaint();
    }

    /**
     * The view export renders the component itself; the assembly export uses the virtual-size copy
     * taken in paintComponent; the clipboard gets the cached panel-size image.
     */
    private void export(ActionEvent e) {
        if (Objects.equals(e.getActionCommand(), EXPORT_VIEW)) {
            ExportUtilities.pictureExportComponent(jp, handler, null);
        } else if (Objects.equals(e.getActionCommand(), EXPORT_ASSEMBLY)) {
            ExportUtilities.pictureExportConstruction(constructionImage, handler, null);
        } else if (Objects.equals(e.getActionCommand(), CLIPBOARD)) {
            Toolkit.getDefaultToolkit()
                    .getSystemClipboard()
                    .setContents(new ImageSelection(image), null);
        }
    }

    /**
     * MouseMotion listener for scrolling and zooming the grid view.
     */
    private class ZoomMouse extends MouseAdapter implements MouseMotionListener {

        /**
         * Drag anchor; moveArea moves it to each new point, so panning works in steps.
         */
        @Nullable
        private Point p1;
        /**
         * Last rubber-band rectangle drawn; it stays null unless a Shift-drag drew one, and
         * mouseReleased zooms only when it is set.
         */
        @Nullable
        private Rectangle2D old;
        /**
         * Button at press time; mouseDragged decides by it rather than by the drag event.
         */
        private int button;

        @Override
        public void mousePressed(MouseEvent e) {
            p1 = e.getPoint();
            old = null;
            button = e.getButton();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Repainting first removes the XOR rectangle and any other direct drawing before a
            // possible zoom.
            repaintGui();
            if (old == null) {
                return;
            }
            boolean zoomIn = e.isShiftDown() && e.getButton() == MouseEvent.BUTTON1;
            if (zoomIn) {
                zoom(p1, e.getPoint());
            }
            p1 = null;
        }


        @Override
        public void mouseDragged(MouseEvent e) {
            // Left button: Ctrl pans, Shift spans the zoom rectangle, a plain drag reports the
            // covered cell range; any other button pans.
            if (button == MouseEvent.BUTTON1) {
                if (e.isControlDown()) {
                    moveArea(e);
                } else if (e.isShiftDown()) {
                    if (p1 != null) {
                        spanRectangle(e);
                    }
                } else {
                    mouseMoved2(e);
                }
            } else { // Other buttons move the view
                moveArea(e);
            }
        }


        /**
         * XOR drawing is reversible: drawing old again restores its pixels, erasing the previous
         * outline before the new one is drawn. It paints on the screen, not into the cached image.
         */
        private void spanRectangle(MouseEvent e) {
            Graphics2D g2 = (Graphics2D) jp.getGraphics();
            g2.setXORMode(gridColor);
            g2.setColor(Color.WHITE);
            Point px = e.getPoint();
            // width and height of the rectangle
            double w = Math.abs(px.getX() - p1.getX());
            double h = Math.abs(px.getY() - p1.getY());
            // x and y of rectangle
            double x = Math.min(p1.getX(), px.getX());
            double y = Math.min(p1.getY(), px.getY());
            Rectangle2D rec = new Rectangle2D.Double(x, y, w, h);
            if (old != null) {
                g2.draw(old);
            }
            old = rec;
            g2.draw(rec);
            g2.dispose();
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // The shorter delays apply to the shared ToolTipManager for the whole application
            // until mouseExited restores them.
            ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
            toolTipManager.setDismissDelay(TOOLTIP_DISMISS_DELAY);
            toolTipManager.setInitialDelay(TOOLTIP_INITIAL_DELAY);
            toolTipManager.setReshowDelay(TOOLTIP_RESHOW_DELAY);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
            toolTipManager.setDismissDelay(dismissDelay);
            toolTipManager.setInitialDelay(initialDelay);
            toolTipManager.setReshowDelay(reshowDelay);
        }

        /**
         * The offset moves against the drag: dragging 10 px right lowers x by 10, so the content
         * follows the cursor. The upper clamp runs before the lower, so when the canvas is smaller
         * than the panel the offset ends at 0.
         */
        private void moveArea(MouseEvent e) {
            if (visible == null || p1 == null) {
                return;
            }

            // we only need the p2
            Point p2 = e.getPoint();

            // The new coordinates of the Visible selection
            int x = p1.x - p2.x + visible.getXstart();
            int y = p1.y - p2.y + visible.getYstart();

            p1 = p2; // assign p2 to be the start for the next action
            if (x > virtualWidth - visible.getXLength()) {
                x = virtualWidth - visible.getXLength();
            }
            if (x < 0) {
                x = 0;
            }
            if (y > virtualHeight - visible.getYLength()) {
                y = virtualHeight - visible.getYLength();
            }
            if (y < 0) {
                y = 0;
            }
            Selection p = Selection.of(x, y, visible.getXLength(), visible.getYLength());
            // Repaints only when the window actually moved.
            if (!Objects.equals(visible, p)) {
                visible = p;
                image = null;
                repaint();
            }
        }

        /**
         * The tooltip comes from the first selection holding the hovered cell; cells with material
         * also send a detailed status, while other positions clear it to " ".
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            String toolTipText = null;
            Point point = asGridPosition(e.getPoint());
            if (point != null) {
                IMaterial material = grid.getGridElement(point.x, point.y).getMaterial();
                toolTipText = getSelectedPoints().stream()
                        .filter(Objects::nonNull)
                        .filter(myPoint -> myPoint.contains(point.x, point.y))
                        .findFirst()
                        .map(myPoint -> createSelectionMessage(myPoint, true))
                        .orElse(null);
                jp.setToolTipText(toolTipText);
                if (material != null) {
                    String materialName = material.getName();
                    firePropertyChange(point.x, point.y, materialName);
                    return;
                }
            }
            jp.setToolTipText(toolTipText);
            // A single space is sent and kept as oldMessage, so repeated blank moves send no
            // further events.
            firePropertyChange("position", oldMessage, " ");
            oldMessage = " ";
        }

        /**
         * One pass finds the cells under the anchor and the current point, stopping once both are
         * found; a point outside every cell blanks the status instead.
         */
        public void mouseMoved2(MouseEvent e) {
            Point p = e.getPoint();
            int i1 = 0;
            int j1 = 0;
            int i2 = 0;
            int j2 = 0;
            boolean f1 = false;
            boolean f2 = false;
            // Search in the grid
            outer:
            for (int i = 0; i < rec.length; i++) {
                for (int j = 0; j < rec[i].length; j++) {
                    if (rec[i][j].contains(p)) {
                        i2 = i;
                        j2 = j;
                        f2 = true;
                        if (f1) {
                            break outer;
                        }
                    }
                    if (rec[i][j].contains(p1)) {
                        i1 = i;
                        j1 = j;
                        f1 = true;
                        if (f2) {
                            break outer;
                        }
                    }
                }
            }
            if (f1 && f2) {
                fireSelectionChange(i1, j1, i2, j2);
            } else {
                firePropertyChange("position", oldMessage, " ");
                oldMessage = " ";
            }
        }

    }

}
