/*
 * Page node at tree level 1. It holds an ordered list of charts, can swap two charts by integer
 * position, and accepts ReorderListener registrations.
 */
package de.syvalio.graph.plugins.chart.core.chart;

import de.syvalio.gui.Swappable;
import de.syvalio.util.ListenerSupport;

import java.util.List;

public interface IPage extends Expandable, Swappable<Integer>, ListenerSupport<ReorderListener> {

    List<IChart> getCharts();

    void addChart(IChart chart);

    void addChart(int pos, IChart chart);

    void removeChart(IChart chart);

    void clear();

    @Override
    default int getIntLevel() {
        return 1;
    }
}
