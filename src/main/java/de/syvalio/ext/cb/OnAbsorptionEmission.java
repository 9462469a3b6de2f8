/*
 * Functional interface that receives one named record per call, with an instance id, a value and a
 * frequency.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface OnAbsorptionEmission {

    void newAbsorptionEmission(int unused, int instanceId, String name, double value, double frequency);
}
