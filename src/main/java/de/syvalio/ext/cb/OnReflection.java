/*
 * Functional interface that receives one record per call, with a state, a description and a
 * quality.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface OnReflection {

    void newReflection(int instanceId, int state, String description, double quality);
}
