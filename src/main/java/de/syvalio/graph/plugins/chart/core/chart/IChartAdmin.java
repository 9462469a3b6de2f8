/*
 * Registration point for charts: it ties a ChartModules command to a ChartType, registers
 * grid-selection types and declares sets of modules as compatible.
 */
package de.syvalio.graph.plugins.chart.core.chart;

import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;
import de.syvalio.graph.plugins.chart.core.chart.uc.ChartType;
import de.syvalio.graph.plugins.general.gridselection.core.IType;

import java.util.Set;

public interface IChartAdmin {

    void registerChart(ChartModules befehl, ChartType type);

    void registerType(IType type);

    void registerCompatibleModule(Set<ChartModules> set);
}
