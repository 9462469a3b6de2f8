/*
 * Draws a sample line for a stroke, for combo box lists and for table cells. Each renderer method
 * stores the cell's stroke and its selected or plain colours on this one shared component and
 * returns it. Swing then calls paintComponent, which draws from those stored values.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a stroke as a horizontal sample line, in combo boxes and in table cells.
 */
public class ComboBoxStrokeRenderer<T extends Stroke> extends JComponent implements ListCellRenderer<T>, TableCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * The stroke of the cell being rendered, overwritten on every renderer call; null leaves only
     * the background.
     */
    private Stroke stroke;

    public ComboBoxStrokeRenderer() {
        // Opaque, as paintComponent fills the whole area with the background itself.
        setOpaque(true);
        setPreferredSize(new Dimension(60, 18));
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected,
            boolean cellHasFocus) {
        stroke = value;
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return this;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // A table value that is not a Stroke, null included, clears the stroke, so the line of an
        // earlier cell is not drawn again.
        stroke = value instanceof Stroke ? (Stroke) value : null;
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // A copy, so the hint, colour and stroke set here never reach the caller's Graphics; it is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        if (stroke != null) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(getForeground());
            g2.setStroke(stroke);
            // At the preferred 60x18 size, y is 9 and the line runs from x 4 to x 56.
            int y = getHeight() / 2;
            g2.drawLine(4, y, getWidth() - 4, y);
        }
        g2.dispose();
    }
}
