package de.syvalio.api.unit.interfaces;

import de.syvalio.api.unit.SystemUnits;

/**
 * Interface that provides functionalities to react on {@link UnitValue} value and unit changes.
 */
public interface UnitListener {
    /**
     * triggered by {@link UnitValue}s when {@link UnitValue#setValue(Number, SystemUnits)} is triggered
     */
    void valueChanged();
    /**
     * triggered by {@link UnitValue}s when {@link UnitValue#setValue(Number, SystemUnits)} or
     * {@link UnitValue#setValue(String, SystemUnits)} and the new {@link SystemUnits} are different to the old one.
     * @param units the new units
     */
    void unitChanged(SystemUnits units);
}
