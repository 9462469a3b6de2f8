package de.syvalio.graph.main.util.guiutil.dispatcher;

import java.awt.KeyEventDispatcher;

/**
 * This is a key event dispatcher that also reports whether its configured key combination is
 * currently held.
 */
public interface KeyDispatcher extends KeyEventDispatcher {

	/**
	 * Check whether the key configured with this dispatcher is pressed.
	 * @return true if the key is pressed
	 */
	boolean isKeyPressed();
}
