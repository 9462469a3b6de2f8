package de.syvalio.api.unit.interfaces;

/**
 * IUnit unifies the functionality of {@link UnitDescription} and {@link UnitValue}
 */
public interface IUnit extends UnitValue, UnitDescription {

}
