/*
 * Functional interface that receives one named record per call carrying two factors; the unused
 * parameters still keep their positions.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBRainLoadIBP {

    void onRainLoadIBP(
            int rainLoadIBPId,
            int unused,
            String name,
            double factorExponent,
            double factorE2,
            int unused2
    );
}
