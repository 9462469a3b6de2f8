/*
 * Maps the "isoline" configuration section to and from three settings: the Swing popup flag, the
 * factor held in the static GLChartEventListener.factor, and the remember-grid-positions flag kept
 * in the grid configuration. computeConfig reads a Typesafe Config, convertConfigSection reads an
 * XML element, and changeConfig writes the current values back under the same keys, so a value
 * read by one path and written by changeConfig round-trips. Because the factor is static, every
 * instance and every chart listener sees the same value.
 */
package de.syvalio.graph.plugins.isoline.core.pluginactions.uc;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigValueFactory;

import de.syvalio.graph.main.plugins.IConfigurableUpdate;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config.DefaultGridConfiguration;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.config.GridConfigurationProperty;
import de.syvalio.graph.plugins.isoline.gui.opengl.et.GLChartEventListener;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.swing.JPopupMenu;

import org.w3c.dom.Element;

public class ConfigurableIsoLine implements IConfigurableUpdate {

	private boolean useSwing;
	/**
	 * Only the remember-positions flag of this configuration is read or written here.
	 */
	private final GridConfigurationProperty gridConfiguration = new DefaultGridConfiguration(true, false, false);
	/**
	 * Returned as 10; the setter leaves it unchanged.
	 */
	private int updateModifier = 10;


	@Override
	public Set<String> getConfigSections() {
		final Set<String> result = new HashSet<>(8);
		result.add("isoline");
		return result;
	}

	@Override
	public void computeConfig(final Config configuration) {
		if (configuration.hasPath("isoline")) {
			final Config config = configuration.getConfig("isoline");

			// With Typesafe Config, getBoolean and getNumber throw when a key is missing, so a
			// present section needs all three keys.
			this.useSwing = config.getBoolean("swing");
			// true turns on lightweight popups for all later JPopupMenus, false makes them
			// heavyweight.
			JPopupMenu.setDefaultLightWeightPopupEnabled(this.useSwing);

			// Written to the static field, so the new factor takes effect for every
			// GLChartEventListener.
			GLChartEventListener.factor = config.getNumber("factor").floatValue();
			
			setRememberPositions(config.getBoolean("rememberGridPositions"));
		}
	}

	@Override
	public void configurationLoaded() {
	}

	@Override
	public Config convertConfigSection(final Element node) {
		if (Objects.equals("isoline", node.getNodeName())) {
			// DOM getAttribute returns an empty string for a missing attribute, so an absent or
			// non-"true" value turns swing off.
			String value = node.getAttribute("swing").toLowerCase();
			this.useSwing = Objects.equals("true", value);
			JPopupMenu.setDefaultLightWeightPopupEnabled(this.useSwing);

			value = node.getAttribute("factor");
			// An empty factor attribute keeps the current factor instead of failing in parseFloat.
			if (value != null && !value.isEmpty()) {
				GLChartEventListener.factor = Float.parseFloat(value);
			}

			setRememberPositions(Objects.equals("true", node.getAttribute("rememberGridPositions").toLowerCase()));
		}
		// Returns the current values for any node, so a node with another name yields the settings
		// unchanged.
		return changeConfig();
	}

	@Override
	public Config changeConfig() {
		return ConfigFactory.empty()
				.withValue("isoline.factor", ConfigValueFactory.fromAnyRef(GLChartEventListener.factor))
				.withValue("isoline.swing", ConfigValueFactory.fromAnyRef(this.useSwing))
				.withValue("isoline.rememberGridPositions", ConfigValueFactory.fromAnyRef(isRememberPositions()));
	}

	public boolean isUseSwing() {
		return this.useSwing;
	}

	public void setUseSwing(final boolean useSwing) {
		// Only the field changes; the popup mode is applied in computeConfig and
		// convertConfigSection.
		this.useSwing = useSwing;
	}

	public boolean isRememberPositions() {
		return this.gridConfiguration.isRememberPositions();
	}

	public void setRememberPositions(final boolean rememberPositions) {
		this.gridConfiguration.setRememberPositions(rememberPositions);
	}
	
	public float getFactor() {
		return GLChartEventListener.factor;
	}
	
	public void setFactor(final float value) {
		GLChartEventListener.factor = value;
	}

	public GridConfigurationProperty getGridConfiguration() {
		return this.gridConfiguration;
	}

	@Override
	public int getUpdateModifier() {
		return this.updateModifier;
	}

	@Override
	public void setUpdateModifier(final int updateModifier) {

	}

}
