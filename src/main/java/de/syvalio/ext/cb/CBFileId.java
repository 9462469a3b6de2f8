/*
 * Listener receiving a location name with its file id from file-id lookups.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBFileId {
    void onGetFileId(String locationName, int fileId);
}
