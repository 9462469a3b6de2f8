/*
 * Message that GridSelection sends to its observers when its dialog reports a create.
 */
package de.syvalio.graph.plugins.general.gridselection;

public enum GridMessages {
    CREATE
}
