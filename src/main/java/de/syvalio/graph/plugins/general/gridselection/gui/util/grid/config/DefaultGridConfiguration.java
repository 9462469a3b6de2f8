/*
 * Stores the grid selection settings as JavaFX properties, so UI controls can bind to them, and
 * also takes part in the plugin configuration interface. Each boolean setting is reachable in two
 * ways: through a plain get/set pair, or through its property accessor, which hands out the live
 * property object. Both paths read and write the same stored value, so a change made either way
 * reaches any listener bound to the property. Remember positions, the material-selection warning,
 * error and mouse snapping start enabled, catch circles start disabled, and the update modifier
 * starts at 10.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config;

import com.typesafe.config.Config;

import de.syvalio.graph.main.plugins.IConfigurableUpdate;

import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.w3c.dom.Element;

@SuppressWarnings("InstanceVariableMayNotBeInitialized")
public class DefaultGridConfiguration implements GridConfigurationProperty, IConfigurableUpdate {

	private final BooleanProperty rememberPositions = new SimpleBooleanProperty(true);
	private final BooleanProperty warnDifferentMaterialSelection = new SimpleBooleanProperty(true);
	private final BooleanProperty withError = new SimpleBooleanProperty(true);
	private final BooleanProperty snapMouse = new SimpleBooleanProperty(true);
	private final BooleanProperty drawCatchCircles = new SimpleBooleanProperty(false);
	/**
	 * Integer setting with no property accessor, so it can only be read and written through
	 * getUpdateModifier and setUpdateModifier.
	 */
	private final IntegerProperty updateModifier = new SimpleIntegerProperty(10);

	/**
	 * Keeps every field initializer default.
	 */
	public DefaultGridConfiguration() {
	}

	/**
	 * Sets only three flags; snapMouse, drawCatchCircles and updateModifier keep their field
	 * defaults.
	 */
	public DefaultGridConfiguration(final boolean rememberPositions,
	                                final boolean withError,
	                                final boolean warnDifferentMaterialSelection) {
		this.rememberPositions.set(rememberPositions);
		this.withError.set(withError);
		this.warnDifferentMaterialSelection.set(warnDifferentMaterialSelection);
	}

	@Override
	public Set<String> getConfigSections() {
		return null;
	}

	@Override
	public void computeConfig(final Config config) {

	}

	@Override
	public void configurationLoaded() {

	}

	@Override
	public Config changeConfig() {
		return null;
	}

	@Override
	public Config convertConfigSection(final Element node) {
		return null;
	}

	/**
	 * Reads the field directly rather than going through the interface default. The result is the
	 * same because rememberPositionsProperty returns this very field.
	 */
	@Override
	public boolean isRememberPositions() {
		return this.rememberPositions.get();
	}

	@Override
	public BooleanProperty rememberPositionsProperty() {
		return this.rememberPositions;
	}

	@Override
	public void setRememberPositions(final boolean rememberPositions) {
		this.rememberPositions.set(rememberPositions);
	}

	@Override
	public boolean isWarnDifferentMaterialSelection() {
		return this.warnDifferentMaterialSelection.get();
	}

	@Override
	public BooleanProperty warnDifferentMaterialSelectionProperty() {
		return this.warnDifferentMaterialSelection;
	}

	@Override
	public void setWarnDifferentMaterialSelection(final boolean warnDifferentMaterialSelection) {
		this.warnDifferentMaterialSelection.set(warnDifferentMaterialSelection);
	}

	@Override
	public boolean isWithError() {
		return this.withError.get();
	}

	@Override
	public BooleanProperty withErrorProperty() {
		return this.withError;
	}

	@Override
	public void setWithError(final boolean withError) {
		this.withError.set(withError);
	}

	@Override
	public boolean isSnapMouse() {
		return this.snapMouse.get();
	}

	@Override
	public BooleanProperty snapMouseProperty() {
		return this.snapMouse;
	}

	@Override
	public void setSnapMouse(final boolean snapMouse) {
		this.snapMouse.set(snapMouse);
	}

	@Override
	public boolean isDrawCatchCircles() {
		return this.drawCatchCircles.get();
	}

	@Override
	public BooleanProperty drawCatchCirclesProperty() {
		return this.drawCatchCircles;
	}

	@Override
	public void setDrawCatchCircles(final boolean drawCatchCircles) {
		this.drawCatchCircles.set(drawCatchCircles);
	}

	@Override
	public int getUpdateModifier() {
		return this.updateModifier.get();
	}

	@Override
	public void setUpdateModifier(final int updateModifier) {
		this.updateModifier.set(updateModifier);
	}
}
