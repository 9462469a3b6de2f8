/*
 * Listener receiving a file id together with its file name.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBFileName {
    void onGetFileName(int id, String fileName);
}
