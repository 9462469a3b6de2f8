/*
 * Chart node at tree level 2. It wraps a JFreeChart and owns an ordered list of series plus option
 * maps for the domain axis and each range axis. Its children can be swapped by integer position,
 * and it accepts ReorderListener registrations.
 */
package de.syvalio.graph.plugins.chart.core.chart;

import de.syvalio.graph.plugins.chart.core.chart.uc.ChartType;
import de.syvalio.gui.Swappable;
import de.syvalio.util.ListenerSupport;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import org.jfree.chart.JFreeChart;

public interface IChart extends Expandable, Swappable<Integer>, ListenerSupport<ReorderListener> {

    ChartType getChartType();

    JFreeChart getChart();

    List<ISeries> getSeries();

    void addSeries(ISeries series);

    void addSeries(int pos, ISeries series);

    void removeSeries(ISeries series);

    /**
     * Axis settings are read and written as key-to-value maps; range axes are addressed by id, and
     * getRangeAxisCount tells how many there are.
     */
    Map<String, Object> getDomainAxis();

    void setDomainAxis(Map<String, Object> map);

    void updateChart();

    int getRangeAxisCount();

    Map<String, Object> getRangeAxis(int id);

    void setRangeAxis(int id, Map<String, Object> map);

    /**
     * Color, stroke and lim-function setters take the series they apply to.
     */
    void setColor(Color color, ISeries series);

    void setSeriesOrder(List<ISeries> order);

    void setStroke(int stroke, float width, ISeries series);

    void createSeries();

    void setLimFunction(boolean f, ISeries series);

    void clear();

    @Override
    default int getIntLevel() {
        return 2;
    }

}
