/*
 * Functional interface that receives one value per call, with its facade orientation and message
 * text.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface OnRainLoadAshraeFD {

    void newRainLoadAshraeFD(int instanceId, int facadeOrientation, String messageText, double value);
}
