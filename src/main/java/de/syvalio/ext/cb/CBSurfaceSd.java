/*
 * Functional interface that receives one entry per call with a catalog id, type, name, value, free
 * horizon and length.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBSurfaceSd {

    void onSurfaceSd(
        int shadingId,
        int catalogId,
        int type,
        String name,
        double value,
        double freeHorizon,
        int length
    );
}
