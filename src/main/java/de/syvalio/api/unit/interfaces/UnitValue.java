package de.syvalio.api.unit.interfaces;

import de.syvalio.api.unit.SystemUnits;

import java.io.Serializable;
import java.text.NumberFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Interface representing a double value, that can be represented in different units {@link SystemUnits} and returns its
 * unit symbol.
 */
public interface UnitValue extends Description, Serializable {
    /**
     * @param system System of units that the value should be returned in
     * @return The number for the given Value
     */
    @NotNull
    Number getValue(SystemUnits system);

    /**
     * @param system System of units that the value should be returned in
     * @param formatter number formatter used to format the value
     * @return String representation of the measurement
     */
    @NotNull
    String getValue(SystemUnits system, NumberFormat formatter);

    /**
     * sets the value and the unit for this value. This will trigger all UnitListeners
     * @param value the value to be set
     * @param units the value's unit
     */
    void setValue(@NotNull Number value, SystemUnits units);


    /**
     * sets the value and the unit for this value. This will trigger all UnitListeners
     * @param value the value to be set
     * @param units the value's unit
     */
    void setValue(@NotNull String value, SystemUnits units);

    /**
     * sets a converter that replaces the default unit conversion
     * @param converter the converter to use
     */
    void setConverterOverride(Converter converter);

    /**
     * sets the internal value and returns the new value in the target unit
     * @param value the new internal value
     * @param current current unit of the value to be set
     * @param target target unit  of the returned value
     * @param formatter for the output
     * @return the new string
     */
    String setAndGet(@NotNull String value, SystemUnits current, SystemUnits target, NumberFormat formatter);

    /**
     * sets the internal value and returns the new value in the target unit
     * @param value the new internal value
     * @param current current unit of the value to be set
     * @param target target unit  of the returned value
     * @return the new value
     */
    Number setAndGet(@NotNull Number value, SystemUnits current, SystemUnits target);

    /**
     * clones this Value with current unit
     * @return deep copy of this value
     */
    UnitValue clone();
}
