/*
 * Functional interface that receives one image per call as an id, a name, byte data and a separate
 * size value.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBImage {

    void onImage(
        int imageId,
        String name,
        byte[] data,
        int size
    );
}
