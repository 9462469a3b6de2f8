/*
 * Functional interface that receives one named reflection value per call, together with its
 * catalog id.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBReflection {

    void onReflection(
        int reflectionId,
        int catalogId,
        String name,
        double reflection,
        int type
    );
}
