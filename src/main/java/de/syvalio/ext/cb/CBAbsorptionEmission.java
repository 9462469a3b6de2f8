/*
 * Functional interface that receives one absorption and emission record per call, keyed by catalog
 * id and material id.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBAbsorptionEmission {

    void onAbsorptionEmission(
        int catalogId,
        int materialId,
        String name,
        double absorption,
        double emission,
        int type
    );
}
