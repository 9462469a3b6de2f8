/*
 * Functional interface that receives one named shading entry per call, with a value, a free
 * horizon and a length.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBShading {

    void onShading(
        int shadingId,
        int catalogId,
        String name,
        String description,
        double value,
        double freeHorizon,
        int length
    );
}
