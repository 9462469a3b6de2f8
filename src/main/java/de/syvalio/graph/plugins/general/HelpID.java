/*
 * Lets an object report the identifier of its help entry.
 */
package de.syvalio.graph.plugins.general;

public interface HelpID {
    String helpID();
}
