/*
 * Functional interface that receives one named record per call, with factor_in and factor_out
 * values.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface OnRainLoadIBP {

    void newRainLoadIBP(int userId, int instanceId, String name, double factor_in, double factor_out);
}
