/*
 * Functional interface that receives one construction per call; its layer data arrives as separate
 * arrays of material ids, exposed surfaces, layer thicknesses and orientations, and its times as
 * long values.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBConstruction {

    void onConstruction(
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
        int type
    );
}
