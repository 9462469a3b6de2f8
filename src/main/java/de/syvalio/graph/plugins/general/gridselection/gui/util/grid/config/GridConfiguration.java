/*
 * Plain getter and setter contract for the grid selection flags, with no JavaFX types, so callers
 * can read and change settings without binding to properties.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config;

public interface GridConfiguration {

	boolean isRememberPositions();

	void setRememberPositions(final boolean rememberPositions);

	boolean isWarnDifferentMaterialSelection();

	void setWarnDifferentMaterialSelection(final boolean warnDifferentMaterialSelection);

	boolean isWithError();

	void setWithError(final boolean withError);

	boolean isSnapMouse();

	void setSnapMouse(final boolean snapMouse);

	boolean isDrawCatchCircles();

	void setDrawCatchCircles(final boolean drawCatchCircles);
}
