/*
 * An enum with no constants, so it has no values and no instances.
 */
package de.syvalio.graph.main.core.translation;

public enum WufiGraphBundle {
	;
}
