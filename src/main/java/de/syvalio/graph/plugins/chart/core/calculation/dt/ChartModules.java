/*
 * Lists the chart modules, each carrying a help ID returned by helpID(). FluxOverTimeAverage,
 * FluxOverTime and Profile override notEditableOptions to return
 * DefaultSettings.noEditableAverageMode(), while the other constants keep the behaviour inherited
 * from IModules.
 */
package de.syvalio.graph.plugins.chart.core.calculation.dt;

import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;

import java.util.Set;

public enum ChartModules implements IModules {
    WeightedAverageOverTime("trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:resultQuantity"),
    XYWeightedAverage("trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:xyPlotOverSection"),
    FluxOverTimeAverage("trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:fluxDensity") {
        public @Override Set<String> notEditableOptions() {
            return DefaultSettings.noEditableAverageMode();
        }
    },
    FluxOverTime("trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:fluxCrossSection") {
        public @Override Set<String> notEditableOptions() {
            return DefaultSettings.noEditableAverageMode();
        }
    },
    Profile("trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:profileAlongCrossSection") {
        public @Override Set<String> notEditableOptions() {
            return DefaultSettings.noEditableAverageMode();
        }
    },
    /**
     * Both smoothing variants share one help ID.
     */
    WeightedMovingAverageOverTime("trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:"),
    WeightedFixedAverageOverTime("trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:");

    private final String helpID;

    ChartModules(String helpID) {
        this.helpID = helpID;
    }


    public @Override String helpID() {
        return helpID;
    }

    /**
     * Display text comes from translate(), not from the constant name, so it can differ from
     * name().
     */
    public @Override String toString() {
        return translate();
    }
}
