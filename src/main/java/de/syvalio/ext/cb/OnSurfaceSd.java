/*
 * Functional interface that receives one record per call, with a language, a type, a description
 * and two quality values.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface OnSurfaceSd {

    void newSurfaceSd(int instanceId, int language, int type, String description, double quality, double quality_inVeg);
}
