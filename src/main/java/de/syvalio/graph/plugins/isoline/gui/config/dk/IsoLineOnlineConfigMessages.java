package de.syvalio.graph.plugins.isoline.gui.config.dk;

/**
 * Messages to be used in the Pr-Dk Communication in the {@link IsoLineOnlineConfig}.
 *
 */
public enum IsoLineOnlineConfigMessages {
	/**
	 * apply pushes widget values to the config. cancel reloads the widgets from it.
	 */
	apply,
	cancel;
}
