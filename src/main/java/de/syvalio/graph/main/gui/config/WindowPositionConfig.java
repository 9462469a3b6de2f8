/*
 * Holds one process-wide JavaFX integer property for a monitor number, starting at 0.
 * monitorNumber always returns that same property, so every caller reads, writes and listens to
 * shared state.
 */
package de.syvalio.graph.main.gui.config;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class WindowPositionConfig {
	private static final WindowPositionConfig instance = new WindowPositionConfig(); // NOSONAR
	private final IntegerProperty MONITOR_NUMBER = new SimpleIntegerProperty(0);     // NOSONAR
	
	
	private WindowPositionConfig() {
		// NOOP
	}
	
	
	public static IntegerProperty monitorNumber() {
		return instance.MONITOR_NUMBER;
	}
}
