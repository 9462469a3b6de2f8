/*
 * Functional interface that receives one record per call, with two descriptions and two quality
 * values.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface OnShading {

    void newShading(int instanceId, int on, String description1, String description2, double quality, double quality_inVeg);
}
