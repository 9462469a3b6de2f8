/*
 * Listener receiving one user catalog's alias, id, parent id and name.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBUserCatalog {
    void onGetUserCatalogs(String alias, int id, int parentId, String name);
}
