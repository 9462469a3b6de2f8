/*
 * Builds and wires the charting core in the constructor: one calculation manager with a
 * calculation class per module, then two chart managers that share it, one over the user tree and
 * one over the system tree, each given the same chart types and compatible-module set. Afterwards
 * the getters either return these shared managers or build a fresh object on each call: system
 * chart managers, grid selection data and exporters. The exception handler passed in is shared by
 * the calculation manager, the grid selection data and both exporters.
 */
package de.syvalio.graph.plugins.chart.core;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.gui.main.pr.MainPR;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;
import de.syvalio.graph.plugins.chart.core.calculation.uc.CalculationManager;
import de.syvalio.graph.plugins.chart.core.calculation.uc.FluxOverTime;
import de.syvalio.graph.plugins.chart.core.calculation.uc.FluxOverTimeAverage;
import de.syvalio.graph.plugins.chart.core.calculation.uc.Profile;
import de.syvalio.graph.plugins.chart.core.calculation.uc.WeightedAverageOverTime;
import de.syvalio.graph.plugins.chart.core.calculation.uc.XYWeightedAverage;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IChartManager;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.chart.uc.ChartManager;
import de.syvalio.graph.plugins.chart.core.chart.uc.ChartType;
import de.syvalio.graph.plugins.chart.core.chart.uc.SystemChartManager;
import de.syvalio.graph.plugins.chart.core.export.IExporter;
import de.syvalio.graph.plugins.chart.core.export.uc.Exporter;
import de.syvalio.graph.plugins.chart.core.export.uc.Exporter2;
import de.syvalio.graph.plugins.chart.core.grid.uc.ChartGridSelectionData;
import de.syvalio.graph.plugins.chart.core.pluginactions.uc.ConfigurableChart;
import de.syvalio.graph.plugins.general.gridselection.IGridSelectionData;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.gui.util.SelectionType;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Factory for the charting core
 */
public class ChartCoreFactory {
    /**
     * Shared by both chart managers, so the five calculation classes registered below serve user
     * and system charts alike.
     */
    private final CalculationManager calcMan;
    private final IExceptionHandler handler;
    private final ChartManager chartman;
    /**
     * Built over the system tree with a predicate that rejects every element;
     * getSystemChartManager wraps this one instance.
     */
    private final ChartManager systemChartman;
    
    /**
     * updateModifier is only handed on to the calculation manager.
     */
    public ChartCoreFactory(IExceptionHandler handler, int updateModifier) {
        this.handler = handler;
        calcMan = new CalculationManager(handler, updateModifier);

        // register calculation modules
        calcMan.registerCalculation(ChartModules.WeightedAverageOverTime, WeightedAverageOverTime.class);
        calcMan.registerCalculation(ChartModules.XYWeightedAverage, XYWeightedAverage.class);
        calcMan.registerCalculation(ChartModules.FluxOverTimeAverage, FluxOverTimeAverage.class);
        calcMan.registerCalculation(ChartModules.FluxOverTime, FluxOverTime.class);
        calcMan.registerCalculation(ChartModules.Profile, Profile.class);

        // create chart manager
        chartman = new ChartManager(calcMan, MainPR.USER_TREE,
                e -> e instanceof IPage
                        || e instanceof IChart
                        || e instanceof ISeries);
        // Seven modules get a chart type here, including the moving and fixed average variants,
        // which have no calculation class registered above; XYWeightedAverage and Profile are the
        // two XY-type modules.
        chartman.registerChart(ChartModules.WeightedAverageOverTime, ChartType.TIME_CHART);
        chartman.registerChart(ChartModules.WeightedMovingAverageOverTime, ChartType.TIME_CHART);
        chartman.registerChart(ChartModules.WeightedFixedAverageOverTime, ChartType.TIME_CHART);
        chartman.registerChart(ChartModules.FluxOverTimeAverage, ChartType.TIME_CHART);
        chartman.registerChart(ChartModules.FluxOverTime, ChartType.TIME_CHART);
        chartman.registerChart(ChartModules.XYWeightedAverage, ChartType.XY_CHART);
        chartman.registerChart(ChartModules.Profile, ChartType.XY_CHART);
        {
            // The compatible set holds every registered module except XYWeightedAverage; EnumSet
            // keeps it in declaration order and free of duplicates.
            Set<ChartModules> comp = EnumSet.noneOf(ChartModules.class);
            comp.add(ChartModules.WeightedAverageOverTime);
            comp.add(ChartModules.WeightedMovingAverageOverTime);
            comp.add(ChartModules.WeightedFixedAverageOverTime);
            comp.add(ChartModules.FluxOverTimeAverage);
            comp.add(ChartModules.FluxOverTime);
            comp.add(ChartModules.Profile);
            chartman.registerCompatibleModule(comp);
        }

        // create system chart manager
        systemChartman = new ChartManager(calcMan, MainPR.SYSTEM_TREE,
                e -> false);
        // Same registrations as the user manager, so both trees offer the same chart types only
        // while the two lists match.
        systemChartman.registerChart(ChartModules.WeightedAverageOverTime, ChartType.TIME_CHART);
        systemChartman.registerChart(ChartModules.WeightedMovingAverageOverTime, ChartType.TIME_CHART);
        systemChartman.registerChart(ChartModules.WeightedFixedAverageOverTime, ChartType.TIME_CHART);
        systemChartman.registerChart(ChartModules.FluxOverTimeAverage, ChartType.TIME_CHART);
        systemChartman.registerChart(ChartModules.FluxOverTime, ChartType.TIME_CHART);
        systemChartman.registerChart(ChartModules.XYWeightedAverage, ChartType.XY_CHART);
        systemChartman.registerChart(ChartModules.Profile, ChartType.XY_CHART);
        {
            Set<ChartModules> comp = EnumSet.noneOf(ChartModules.class);
            comp.add(ChartModules.WeightedAverageOverTime);
            comp.add(ChartModules.WeightedMovingAverageOverTime);
            comp.add(ChartModules.WeightedFixedAverageOverTime);
            comp.add(ChartModules.FluxOverTimeAverage);
            comp.add(ChartModules.FluxOverTime);
            comp.add(ChartModules.Profile);
            systemChartman.registerCompatibleModule(comp);
        }
    }

    public IChartManager getChartManager() {
        return chartman;
    }

    public IChartManager getSystemChartMan() {
        return systemChartman;
    }

    /**
     * Returns a new SystemChartManager on each call, built around the single shared system manager
     * plus the given default charts, data and configuration.
     */
    public IChartManager getSystemChartManager(IWufiData data, List<List<List<Map<String, Object>>>> defaultcharts, ConfigurableChart config) {
        return new SystemChartManager(systemChartman, defaultcharts, data, config);
    }
    
    /**
     * Returns a new selection object per call. Weighted average and XY modules select areas, the
     * two flux modules select lines and Profile selects a centre line; the moving and fixed
     * average variants get no selection type. Each given type is registered in list order; an
     * empty list registers none, and a null list throws NullPointerException in the loop.
     */
    public IGridSelectionData getGridSelectionData(List<String> optionorder, List<IType> types) {
        ChartGridSelectionData data = new ChartGridSelectionData(handler, optionorder);
        // normal chart modules
        data.registerSelectionType(ChartModules.WeightedAverageOverTime,WeightedAverageOverTime.getOptions(),  SelectionType.selectArea);
        data.registerSelectionType(ChartModules.FluxOverTimeAverage, FluxOverTimeAverage.getOptions(), SelectionType.selectLine);
        data.registerSelectionType(ChartModules.FluxOverTime, FluxOverTime.getOptions(), SelectionType.selectLine);
        data.registerSelectionType(ChartModules.XYWeightedAverage, XYWeightedAverage.getOptions(), SelectionType.selectArea);
        data.registerSelectionType(ChartModules.Profile, Profile.getOptions(), SelectionType.selectCenterLine);
        // current object types
        for(IType type:types)
            data.registerType(type);
        return data;
    }
    
    /**
     * Each call creates a new exporter bound to the shared handler; getExporter2 does the same
     * with Exporter2.
     */
    public IExporter getExporter() {
        return new Exporter(handler);
    }
    
    public IExporter getExporter2() {
        return new Exporter2(handler);
    }

    public IExceptionHandler getExceptionHandler() {
        return handler;
    }
}
