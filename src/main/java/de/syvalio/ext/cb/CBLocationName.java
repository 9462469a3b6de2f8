/*
 * Listener receiving a location name paired with the file name looked up.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBLocationName {
    public void onGetLocationName(String locationName, String fileName);
}
