/*
 * Adds property accessors to the plain contract and derives every getter and setter from them as
 * default methods. An implementer therefore only has to supply the five property methods, and
 * every access runs through those property objects.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config;

import javafx.beans.property.BooleanProperty;

public interface GridConfigurationProperty extends GridConfiguration {

	default boolean isRememberPositions() {
		return this.rememberPositionsProperty().get();
	}

	/**
	 * Has to return the same instance on every call. The default setter writes to whatever
	 * instance it receives, and the default getter reads from whatever instance it receives, so a
	 * fresh property per call would lose each value that was set.
	 */
	BooleanProperty rememberPositionsProperty();

	default void setRememberPositions(final boolean rememberPositions) {
		this.rememberPositionsProperty().set(rememberPositions);
	}

	default boolean isWarnDifferentMaterialSelection() {
		return this.warnDifferentMaterialSelectionProperty().get();
	}

	BooleanProperty warnDifferentMaterialSelectionProperty();

	default void setWarnDifferentMaterialSelection(final boolean warnDifferentMaterialSelection) {
		this.warnDifferentMaterialSelectionProperty().set(warnDifferentMaterialSelection);
	}

	default boolean isWithError() {
		return this.withErrorProperty().get();
	}

	BooleanProperty withErrorProperty();

	default void setWithError(final boolean withError) {
		this.withErrorProperty().set(withError);
	}

	default boolean isSnapMouse() {
		return this.snapMouseProperty().get();
	}

	BooleanProperty snapMouseProperty();

	default void setSnapMouse(final boolean snapMouse) {
		this.snapMouseProperty().set(snapMouse);
	}

	default boolean isDrawCatchCircles() {
		return this.drawCatchCirclesProperty().get();
	}

	BooleanProperty drawCatchCirclesProperty();

	default void setDrawCatchCircles(final boolean drawCatchCircles) {
		this.drawCatchCirclesProperty().set(drawCatchCircles);
	}
}
