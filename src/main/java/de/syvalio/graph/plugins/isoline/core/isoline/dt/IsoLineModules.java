/*
 * Enum of isoline plugin modules whose single constant carries a help identifier, displays itself
 * through translate(), and takes its locked options from the shared grid-selection defaults.
 */
package de.syvalio.graph.plugins.isoline.core.isoline.dt;

import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;

import java.util.Set;

public enum IsoLineModules implements IModules {
    ISOLine("trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:isolineType");

    private final String helpID;

    IsoLineModules(String helpID) {
        this.helpID = helpID;
    }

    @Override
    public String helpID() {
        return helpID;
    }

    @Override
    public String toString() {
        return translate();
    }

    /**
     * Delegates to DefaultSettings, so the set of locked options is decided there.
     */
    @Override
    public Set<String> notEditableOptions() {
        return DefaultSettings.noEditableAverageMode();
    }
}
