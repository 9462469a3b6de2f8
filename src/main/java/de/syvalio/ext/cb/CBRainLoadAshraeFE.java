/*
 * Functional interface that receives one named entry per call, with a description and a value,
 * plus two unused parameters that keep their positions.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBRainLoadAshraeFE {

    void onRainLoadAshraeFE(
            int rainLoadAshraeFEId,
            int unused,
            String name,
            String description,
            double value,
            int unused2
    );
}
