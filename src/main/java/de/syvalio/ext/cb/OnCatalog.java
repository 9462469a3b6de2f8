/*
 * Functional interface that receives one catalog per call: its instance id, parent, name and
 * details.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface OnCatalog {

    void newCatalog(int instanceId, int parent, String name, String details);
}
