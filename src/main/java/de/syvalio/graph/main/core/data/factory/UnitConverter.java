/*
 * Maps a number string to a unit value; callers read its SI value.
 */
package de.syvalio.graph.main.core.data.factory;

import de.syvalio.unit.helper.GuiUnitValue;

@FunctionalInterface
public interface UnitConverter {
   GuiUnitValue convert(String value);
}
