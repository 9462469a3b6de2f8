/*
 * Listener receiving a weather file's name, file version and release string.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBWeatherDetails {
    public void onGetWeatherDetails(String fileName, String fileVersion, String release);
}
