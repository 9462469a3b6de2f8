/*
 * Functional interface that receives one construction per call for an alias, with its times as
 * Instant values. Its method has the same name, newConstruction, as the method in OnConstruction,
 * but it takes different parameters.
 */
package de.syvalio.ext.cb;

import java.time.Instant;

@FunctionalInterface
public interface OnUserConstruction {

    void newConstruction(String alias, int instanceId, String name, String details,
                         int[] idMaterial, double thickness,
                         int[] type, int[] surface_type, double[] value_arr,
                         int[] qCSort,
                         Instant created, Instant modified);
}
