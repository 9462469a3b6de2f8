/*
 * Functional interface that receives one construction per call for a given alias. Its parameters
 * match CBConstruction with two differences: the alias comes first, and the last int is named
 * length instead of type.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBUserConstruction {

    void onUserConstruction(
            String alias,
            int constructionId,
            String name,
            String description,
            int[] catalogIds,
            double thickness,
            int[] materialIds,
            int[] exposedSurfaces,
            double[] layerThickness,
            int[] layerOrientation,
            long created,
            long modified,
            int length
    );
}
