/*
 * A Swing grid view on which the user selects cells: a click toggles one cell, a dragged rectangle
 * selects or deselects every drawn cell it touches, and popup items act on all cells of a
 * material. Every change goes through selectCell, which keeps the selected array, the shown colour
 * of each cell and a per-material count in step, and marks the cached selection set stale. That
 * count lets the view warn, if the configuration allows, when a selection adds a material not yet
 * counted. A second mode, switched by markWTACells, highlights the region the grid reports around
 * the hovered cell and makes clicks select that region. fromGrid must run before any selection,
 * since it allocates the array and map the other methods read.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.grid;

import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.data.dt.primitives.Utils;
import de.syvalio.graph.main.core.data.et.IMaterial;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config.GridConfiguration;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.gui.FunctionalActionBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WufiGridArea extends AbstractWufiGrid {

    private static final Logger logger = LoggerFactory.getLogger(WufiGridArea.class);

    private static final long serialVersionUID = 6436298835070190846L;
    /**
     * Action commands that tell the two popup items apart, as both share one handler.
     */
    private static final String SELECT_MATERIAL_AT = "matat";
    private static final String SELECT_ALL_MATERIAL = "matall";

    /**
     * Replaces an inverted colour that is still mid-gray, so selected gray cells stay
     * distinguishable from unselected ones.
     */
    private static final Color grayReverseColor = new Color(40, 220, 220);
    // grau: 118-138 (130)

    private final SelectMouse m;
    private final GridConfiguration configuration;
    /**
     * Selection state per grid cell, sized from the unzoomed grid; null until a grid has been set
     * up.
     */
    private boolean[][] selected;
    /**
     * für die Erkennung, ob das Material bereits aktiv ist,
     */
    private Map<IMaterial, Integer> selectedMaterials;
    /**
     * Point in component coordinates, not grid coordinates; it is converted with asGridPosition
     * only when a popup item runs.
     */
    private Point selectMaterialAt;
    private boolean selectWTACells;
    /**
     * Width handed to grid.getWTASelection to size the region around a cell.
     */
    private double wtaWidth = 0.01f;
    /**
     * Last region passed to the private markWTACells, kept so it can be unmarked when the mode is
     * switched off.
     */
    @Nullable
    private Selection wtaDistance = null;

    /**
     * Starts true so the first call to getSelectedPoints computes positions instead of returning
     * the empty initial set.
     */
    private boolean selectionChanged = true;
    private Set<Selection> positions = new HashSet<>();

    public WufiGridArea(IExceptionHandler handler, GridConfiguration configuration) {
        super(handler);
        this.configuration = configuration;

        m = new SelectMouse();
        // in userMode:
        addMouseListener(m);
        addMouseMotionListener(m);

        // Both items go to the top of the user popup, and the separator at index 3 follows the
        // entry that already sat first.
        JMenuItem mi = new FunctionalActionBuilder().translationKey("grid.select.material.at").actionCommand(SELECT_MATERIAL_AT).helpId("trBereichsauswahlEinstellungenAreaSelectionSettings")
                .createMenuItem(this::selectMaterial);
        popupUser.insert(mi, 0);
        mi = new FunctionalActionBuilder().translationKey("grid.select.material.all").actionCommand(SELECT_ALL_MATERIAL).helpId("trBereichsauswahlEinstellungenAreaSelectionSettings")
                .createMenuItem(this::selectMaterial);
        popupUser.insert(mi, 1);
        popupUser.insert(new JPopupMenu.Separator(), 3);
        JHelpAction.setHelpIdforComponent(this, "trBereichsauswahlEinstellungenAreaSelectionSettings");
    }

    @Override
    public void fromGrid(IGrid grid, Set<Selection> points, boolean isUser) {
        // The base class runs first; for a null grid this returns before setupGrid, so the
        // previous selection arrays stay in place.
        super.fromGrid(grid, points, isUser);
        if (grid == null) {
            return;
        }
        setupGrid(grid);
        // Restored selections call select directly, so any new-material result is dropped and no
        // warning dialog opens.
        if (points != null) {
            for (Selection p : points) {
                select(p, true);
            }
        }
        if (isUser) {
            // A listener count of one is taken to mean m is detached and two that it is attached,
            // so m is never added twice or removed when absent.
            if (getMouseListeners().length == 1) {
                addMouseListener(m);
                addMouseMotionListener(m);
            }
        } else {
            if (getMouseListeners().length == 2) {
                removeMouseListener(m);
                removeMouseMotionListener(m);
            }
        }
        repaintGui();
    }

    /**
     * 
     * @param s
     * @return {@code true}, falls dabei ein weiteres Material ausgewählt wurde.
     */
    private boolean select(Selection s) {
        return select(s, true);
    }

    /**
     * 
     * @param s
     * @return {@code true}, falls dabei ein weiteres Material ausgewählt wurde.
     */
    private boolean deselect(Selection s) {
        return select(s, false);
    }

    /**
     * Bounds are inclusive on both axes. The non-short-circuit |= makes every cell in the range
     * get processed even after one reports a new material.
     */
    private boolean select(Selection s, boolean select) {
        boolean error = false;
        for (int i = s.getXstart(); i <= s.getXend(); i++) {
            for (int j = s.getYstart(); j <= s.getYend(); j++) {
                error |= selectCell(i, j, select);
            }
        }
        return error;
    }

    @Override
    public void fromGrid(IGrid grid) {
        super.fromGrid(grid);
        if (grid == null) {
            return;
        }
        setupGrid(grid);
    }

    private void setupGrid(@NotNull IGrid grid) {
        // Counts of selected cells per material; they are rebuilt empty for each new grid.
        selectedMaterials = new HashMap<>(grid.getMaterials().size());

        selected = new boolean[noZoom.getXLength()][noZoom.getYLength()];
        selectionChanged = true;
        for (int i = 0; i < noZoom.getXLength(); ++i) {
            for (int j = 0; j < noZoom.getYLength(); ++j) {
                selected[i][j] = false;
            }
        }
    }

    @Override
    public Set<Selection> getSelectedPoints() {
        if (selectionChanged) {
            positions = Utils.getSelections(selected);
            selectionChanged = false;
        }
        return positions;
    }

    @Override
    protected double getSelectionDy(int elementYLeft, int elementYRight) {
        return grid.calculateSelectionHeight(elementYLeft, elementYRight);
    }

    @Override
    protected double getSelectionDx(int elementXLeft, int elementXRight) {
        return grid.calculateSelectionWidth(elementXLeft, elementXRight);
    }

    /**
     * Aufhebe der Selektion.
     */
    @Override
    public void clearSelection() {
        // Each cell is cleared through selectCell so that its colour and the material counts are
        // updated together with the flag.
        for (int i = 0; i < selected.length; i++) {
            boolean[] booleans = selected[i];
            for (int j = 0; j < booleans.length; j++) {
                selectCell(i, j, false);
            }
        }
        repaintGui();
    }

    /**
     * Returns the cell's material colour, or BOUNDARY_COLOR without a material, and its RGB
     * complement when selected. For example, (0, 0, 0) turns into (255, 255, 255), while (128,
     * 128, 128) becomes (127, 127, 127), which lies inside 119 to 137 on every channel and is
     * therefore replaced by grayReverseColor.
     */
    private Color invertColor(int x, int y) {
        final IMaterial material = grid.getGridElement(x, y).getMaterial();
        final Color color;
        if (material == null) {
            color = BOUNDARY_COLOR;
        } else {
            color = material.getColor();
        }
        if (selected[x][y]) {
            final int r = 255 - color.getRed();
            final int g = 255 - color.getGreen();
            final int b = 255 - color.getBlue();
            if (r > 118 && r < 138 && g > 118 && g < 138 && b > 118 && b < 138) {
                return grayReverseColor;
            }
            return new Color(r, g, b);
        }
        return color;
    }

    /**
     * Toggles the rectangle as a whole. The first pass checks whether every drawn cell it
     * intersects is already selected. With three drawn cells of which two are selected, sel is
     * false and the second pass selects all three; when all three are already selected, it
     * deselects them.
     */
    private void selectCellsIn(Rectangle2D p) {
        boolean sel = true;
        for (int i = 0; i < rec.length; i++) {
            for (int j = 0; j < rec[i].length; j++) {
                Rectangle2D r = rec[i][j];
                if (p.intersects(r)) {
                    if (draw[i][j]) {
                        sel = sel && selected[i][j];
                    }
                }
            }
        }
        boolean error = false;
        for (int i = 0; i < rec.length; i++) {
            for (int j = 0; j < rec[i].length; j++) {
                Rectangle2D r = rec[i][j];
                if (p.intersects(r)) {
                    // The call comes before || so every intersecting cell is changed even after an
                    // earlier cell returned true.
                    error = selectCell(i, j, !sel) || error;
                }
            }
        }
        showMaterialError(error);
        repaintGui();
    }

    /**
     * Cells that are not drawn are never changed. A cell whose state already matches is skipped,
     * so selecting it again neither recolours it nor counts its material twice.
     */
    private boolean selectCell(int i, int j, boolean selection) {
        boolean showError = false;
        if (!draw[i][j]) {
            return false;
        }
        if (selection != selected[i][j]) {
            selectionChanged = true;
            selected[i][j] = selection;
            // invertColor reads selected[i][j], so the flag must be set before the colour is
            // recomputed.
            color[i][j] = invertColor(i, j);
            final IMaterial mat = grid.getGridElement(i, j).getMaterial();

            // With an empty map the cell's material becomes the first counted one and no warning
            // is raised. After that, selecting a material missing from the map returns true, and a
            // deselect that drops a count from 1 removes the entry.
            if (!selectedMaterials.isEmpty()) {
                if (selection) {
                    if (selectedMaterials.putIfAbsent(mat, 1) == null) {
                        showError = true;
                    } else {
                        selectedMaterials.computeIfPresent(mat, (m, c) -> c + 1);
                    }
                } else {
                    selectedMaterials.computeIfPresent(mat, (m, c) -> c > 1 ? c - 1 : null);
                }
            } else {
                selectedMaterials.put(mat, 1);
            }
        }
        return showError;
    }

    @Override
    public void markWTACells(boolean select, double width) {
        selectWTACells = select;
        if (!select) {
            markWTACells(wtaDistance, false);
        }
        wtaWidth = width;
    }

    /**
     * Selects or deselects the whole region the grid returns around p. The new-material result is
     * dropped, and the method always returns true.
     */
    private boolean selectMarkedWTAElements(Point p, boolean select) {
        Selection wtaSelection = grid.getWTASelection(p, wtaWidth);
        select(wtaSelection, select);
        return true;
    }

    /**
     * Remembers the region so it can be unmarked later; null only clears that memory. Marking
     * blends the material colour half toward cyan. Unmarking restores the material colour, or the
     * inverted colour for selected cells. Cells without a material are left alone.
     */
    private boolean markWTACells(@Nullable Selection wtaDistance, boolean mark) {
        // The region is stored even when unmarking, so wtaDistance keeps the last region handled
        // rather than null.
        this.wtaDistance = wtaDistance;
        if (wtaDistance != null) {
            for (int x = wtaDistance.getXstart(); x <= wtaDistance.getXend(); x++) {
                for (int y = wtaDistance.getYstart(); y <= wtaDistance.getYend(); y++) {
                    final IMaterial material = grid.getGridElement(x, y).getMaterial();
                    if (mark) {
                        if (material != null) {
                            Color selectionColor = GuiUtil.mixColors(material.getColor(), Color.cyan, 0.5f);
                            color[x][y] = selectionColor;
                        }
                    } else {
                        if (material != null) {
                            color[x][y] = invertColor(x, y);
                        }
                    }
                }
            }
            repaintGui();
        }
        return true;
    }

    private void showMaterialError(boolean b) {
        // Only a true result and a configuration that enables errors open the modal warning.
        if (b && configuration.isWithError()) {
            JOptionPane.showMessageDialog(this, Translator.translate("grid.warning.material"), Translator.translate("grid.waring.title"), JOptionPane.WARNING_MESSAGE);
        }

    }

    @Override
    protected void userDraw(Graphics2D gc) {}

    /**
     * Off Windows the press that opens the popup does not reach the mouse listener, so the point
     * where the popup opens is taken here.
     */
    @Override
    public Point getPopupLocation(MouseEvent event) {
        if (event != null) {
            selectMaterialAt = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), this);
        }
        return super.getPopupLocation(event);
    }

    private void selectMaterial(final ActionEvent e) {
        // selectMaterialAt is the point where the popup was opened (or of the last mouse press),
        // so the popup acts on that cell.
        final Point point = asGridPosition(selectMaterialAt);
        if (point == null) {
            // Wenn es nicht im gerenderten Bereich ist
            return;
        }
        final int x = point.x;
        final int y = point.y;
        // The new state is the opposite of the clicked cell's state, so using the item on a
        // selected cell deselects every cell of its material.
        final boolean sel = !selected[x][y];
        if (Objects.equals(e.getActionCommand(), SELECT_MATERIAL_AT)) {
            // gleiches Material => gleich selektiert
            showMaterialError(selectMaterial(point, sel));
        } else if (Objects.equals(e.getActionCommand(), SELECT_ALL_MATERIAL)) {
            // immer alles auf selektiert
            Utils.selectWholeGridPositions(grid).forEach(this::select);
        }
        repaintGui();
    }

    private boolean selectMaterial(Point point, boolean select) {
        // The grid supplies the selections covering the cells that share the material at point; |=
        // keeps processing all of them.
        Collection<Selection> positions = grid.getMaterialPositions(point);
        boolean error = false;
        for (Selection s : positions) {
            error |= select(s, select);
        }
        return error;
    }

    private class SelectMouse extends MouseAdapter implements MouseMotionListener {

        /**
         * Press point in component coordinates, used as the fixed corner of the rubber-band
         * rectangle.
         */
        @Nullable
        private Point p1;
        /**
         * Last rectangle drawn during a drag; it stays null when the mouse is not dragged, and the
         * release then does nothing.
         */
        @Nullable
        private Rectangle2D old;
        private int button;
        @Nullable
        private Selection oldWtaElements = null;

        @Override
        public void mouseClicked(MouseEvent e) {
            // In region mode a click selects the region around the cell, otherwise only the cell;
            // both flip according to the clicked cell's current state.
            if (e.getButton() == MouseEvent.BUTTON1) {
                Point p = asGridPosition(e.getPoint());
                if (p == null) {
                    return;
                }

                if (!selectWTACells) {
                    showMaterialError(selectCell(p.x, p.y, !selected[p.x][p.y]));
                } else {
                    selectMarkedWTAElements(p, !selected[p.x][p.y]);
                }
                repaintGui();
                // Forwarding the event refreshes the tooltip so it reflects the new selection.
                ToolTipManager.sharedInstance().mouseMoved(e);
            } else if (e.getButton() == MouseEvent.BUTTON3) {
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            p1 = e.getPoint();
            // The press point is also stored for the popup items, because on some platforms the
            // popup opens on press.
            selectMaterialAt = p1;
            old = null;
            button = e.getButton();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            repaintGui();
            if (old == null) {
                return;
            }
            // Releasing with shift held discards the dragged rectangle without changing any
            // selection.
            if (!e.isShiftDown()) {
                selectCellsIn(old);
                ToolTipManager.sharedInstance().mouseMoved(e);
            }
            p1 = null;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Only a plain left-button drag spans a rectangle; control or shift suppress it.
            if (button != MouseEvent.BUTTON1 || e.isControlDown() || e.isShiftDown()) {
                return;
            }
            if (p1 == null) {
                return;
            }

            spanRectangle(e);
        }

        private void spanRectangle(MouseEvent e) {
            // XOR mode lets drawing the same shape twice restore the pixels beneath it, so
            // redrawing old erases the previous rectangle before the new one is drawn. A press at
            // (50, 40) dragged to (20, 70) gives x 20, y 40, width 30 and height 30.
            final Graphics2D g2 = (Graphics2D) jp.getGraphics();
            g2.setXORMode(gridColor);
            g2.setColor(Color.WHITE);
            final Point px = e.getPoint();
            final double w = Math.abs(px.getX() - p1.getX());
            final double h = Math.abs(px.getY() - p1.getY());
            final double x = Math.min(p1.getX(), px.getX());
            final double y = Math.min(p1.getY(), px.getY());
            final Rectangle2D rec = new Rectangle2D.Double(x, y, w, h);
            if (old != null) {
                g2.draw(old);
            }
            old = rec;
            g2.draw(rec);
            g2.dispose();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // Hover highlighting only happens in region mode. When the hovered region changes, the
            // old one is unmarked before the new one is marked; otherwise the same region is
            // marked again.
            if (selectWTACells) {
                Point p = asGridPosition(e.getPoint());
                if (p == null) {
                    return;
                }
                Selection wtaElements = grid.getWTASelection(p, wtaWidth);

                if (oldWtaElements != null && !Objects.equals(wtaElements, oldWtaElements)) {
                    markWTACells(oldWtaElements, false);
                    markWTACells(wtaElements, true);
                } else {
                    markWTACells(wtaElements, true);
                }
                oldWtaElements = wtaElements;
            }
        }
    }
}
