/*
 * A callback that takes no argument and returns nothing.
 */
package de.syvalio.graph.main.gui.main.dk;

@FunctionalInterface
public interface MainConsumer {

	void accept();
}
