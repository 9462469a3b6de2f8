/*
 * Functional interface that receives one construction per call, with its creation and modification
 * times as Instant values rather than the long values CBConstruction uses.
 */
package de.syvalio.ext.cb;

import java.time.Instant;

@FunctionalInterface
public interface OnConstruction {

    void newConstruction(int instanceId, String name, String details,
                         int[] id, double thickness,
                         int[] materialId, int[] surface, double[] layerThickness, int[] layerOrientation,
                         Instant created, Instant modified);
}
