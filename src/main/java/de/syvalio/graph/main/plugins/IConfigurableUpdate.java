/*
 * Adds a readable and writable integer update modifier to a configurable plugin.
 */
package de.syvalio.graph.main.plugins;

public interface IConfigurableUpdate extends IConfigurable {
    int getUpdateModifier();

    void setUpdateModifier(int modifier);
}
