package de.syvalio.api.unit.interfaces;

import de.syvalio.api.unit.SystemUnits;

import org.jetbrains.annotations.NotNull;

/**
 * Interface Description
 * describes, that inheriting units can return their unit SYMBOL for any {@link SystemUnits}.
 */
public interface Description {
    /**
     * @param units the unit to get the symbol for
     * @return the symbol for the given units
     */
    @NotNull
    String getSymbol(SystemUnits units);
}
