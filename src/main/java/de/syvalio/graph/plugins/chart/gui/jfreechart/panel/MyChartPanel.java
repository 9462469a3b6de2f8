/*
 * Wraps an IChart's underlying JFreeChart in a Swing chart panel with mouse wheel zoom and
 * tooltips that never time out, and keeps the IChart reachable through getIChart.
 */
package de.syvalio.graph.plugins.chart.gui.jfreechart.panel;

import de.syvalio.graph.plugins.chart.core.chart.IChart;

import org.jfree.chart.ChartPanel;

public class MyChartPanel extends ChartPanel {

    private static final long serialVersionUID = 1L;
    private final IChart chart;

    public MyChartPanel(IChart chart, boolean properties, boolean save, boolean print, boolean zoom,
                        boolean tooltips) {
        super(chart.getChart(), properties, save, print, zoom, tooltips);
        // Above 1280 by 1024 pixels, ChartPanel draws at this size and scales the result instead
        // of drawing at full size.
        setMaximumDrawHeight(1024);
        setMaximumDrawWidth(1280);
        setMouseWheelEnabled(true);
        setDismissDelay(Integer.MAX_VALUE);
        this.chart = chart;
    }

    public IChart getIChart() {
        return chart;
    }

}
