/*
 * Declares an empty package-private class with no members or behaviour.
 */
package de.syvalio.graph.plugins.initialconditions.core;

class ICCoreFactory {
}
