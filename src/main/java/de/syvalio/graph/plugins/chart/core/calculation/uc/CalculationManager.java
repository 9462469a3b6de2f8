/*
 * Keeps a registry from chart module to calculation class and builds instances by reflection.
 * registerCalculation fills the enum map. getCalculation later looks up the class under the
 * options' "module" entry and calls its five-argument constructor with the stored handler and
 * update modifier, so a module must be registered before it is requested.
 */
package de.syvalio.graph.plugins.chart.core.calculation.uc;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.chart.core.calculation.ICalculation;
import de.syvalio.graph.plugins.chart.core.calculation.ICalculationAdmin;
import de.syvalio.graph.plugins.chart.core.calculation.ICalculationManager;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;

import java.lang.reflect.Constructor;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

public class CalculationManager implements ICalculationManager, ICalculationAdmin {
    public static final String                   SERIES_KEY_PERCENT = "%s %d%%";
    private final       Map<ChartModules, Class> modules;
    private final       IExceptionHandler        handler;
    /**
     * Passed as the Integer argument that the reflected constructor must declare.
     */
    private final       Integer                  updateModifier;

    public CalculationManager (IExceptionHandler handler, int updateModifier) {
        this.handler = handler;
        modules = new EnumMap<>(ChartModules.class);
        this.updateModifier = updateModifier;
    }

    @Override
    public ICalculation getCalculation (IWufiData data, Set<Selection> positions, Map<String, Object> options) {
        ChartModules mod = (ChartModules) options.get("module");
        Class c = modules.get(mod);
        try {
            Constructor con = c.getConstructor(IWufiData.class, Set.class, Map.class, IExceptionHandler.class, Integer.class);
            final Object o = con.newInstance(data, positions, options, handler, updateModifier);
            return (ICalculation) o;
        } catch (Exception e) {
            handler.processException(e);
            return null;
        }
    }

    @Override
    public Map<ChartModules, Class> getCalculationModules () {
        // The live map is returned, so a caller's changes alter the registry itself.
        return modules;
    }

    @Override
    public void registerCalculation (ChartModules name, Class calc) {
        modules.put(name, calc);
    }
}
