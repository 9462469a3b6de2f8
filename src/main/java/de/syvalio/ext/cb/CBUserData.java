/*
 * Listener receiving a user data record: file, catalog ids, location, boxed coordinates that can
 * be null, texts and globe visibility.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBUserData {
    void onGetUserData(String fileName, int fileId, int[] catalogIds, String locationName, String externalId, Double longitude, Double latitude, Double altitude, Double timezone, String name, String description, boolean showOnGlobe);
}
