/*
 * Functional interface that receives one user catalog per call: its path, user id, parent id and
 * name.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface OnUserCatalog {

    void newUserCatalog(String path, int userId, int instanceId_Parent, String name);
}
