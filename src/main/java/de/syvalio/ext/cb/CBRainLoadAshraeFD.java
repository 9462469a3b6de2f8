/*
 * Functional interface that receives one named value per call; both unused parameters still hold
 * their positions in the signature.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBRainLoadAshraeFD {

    void onRainLoadAshraeFD(
            int rainLoadAshraeFDId,
            int unused,
            String name,
            double value,
            int unused2
    );
}
