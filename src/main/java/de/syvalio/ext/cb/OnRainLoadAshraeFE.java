/*
 * Functional interface that receives a city name, a building type and a weight per call, along
 * with two ids.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface OnRainLoadAshraeFE {

    void newRainLoadAshraeFE(int userId, int instanceId, String cityName, String buildingType, double  weight);
}
