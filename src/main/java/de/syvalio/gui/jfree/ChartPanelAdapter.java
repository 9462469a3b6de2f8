package de.syvalio.gui.jfree;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import org.jfree.chart.ChartPanel;

/**
 * Lets charts draw at the real size of their container instead of scaling a drawing of limited
 * size. Listens to the container of the chart panels.
 */
public class ChartPanelAdapter extends ComponentAdapter {

    /**
     * How the size of the container is shared among the panels.
     */
    public enum Adjust {
        /**
         * Each panel gets the full width and an equal share of the height.
         */
        BOTH_DIVIDE_HEIGHT
    }

    private final List<ChartPanel> panels;

    /**
     * @param adjust how the size is shared; {@link Adjust#BOTH_DIVIDE_HEIGHT} is the only way
     * @param panels the panels in the container
     */
    public ChartPanelAdapter(final Adjust adjust, final List<ChartPanel> panels) {
        this.panels = panels;
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        if (panels.isEmpty()) {
            return;
        }
        final Component container = e.getComponent();
        final int width = container.getWidth();
        final int height = container.getHeight() / panels.size();
        for (final ChartPanel panel : panels) {
            panel.setMinimumDrawWidth(width);
            panel.setMaximumDrawWidth(width);
            panel.setMinimumDrawHeight(height);
            panel.setMaximumDrawHeight(height);
        }
    }
}
