package de.syvalio.api.unit.interfaces;

import de.syvalio.api.unit.SystemUnits;

import org.jetbrains.annotations.NotNull;

/**
 * Interface UnitDescription
 * unifies the methods of {@link Description} and adds methods to get long or short names for units.
 */
public interface UnitDescription extends Description {

    /**
     * @param units the unit to get the long name for
     * @return the long name for the given unit
     */
    @NotNull
    String getLongName(SystemUnits units);

    /**
     * @param units the unit to get the short name for
     * @return the short name for the given unit
     */
    @NotNull
    String getShortName(SystemUnits units);
}
