/*
 * Functional interface that receives one catalog entry per call, together with the id of its
 * parent.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBCatalog {

    void onCatalog(
        int catalogId,
        int parentId,
        String name,
        String description,
        int type
    );
}
