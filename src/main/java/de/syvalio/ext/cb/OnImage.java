/*
 * Functional interface that receives one image per call as an id, a name and byte data, with no
 * separate size parameter.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface OnImage {

    void newImage(int imageId, String name, byte[] data);
}
