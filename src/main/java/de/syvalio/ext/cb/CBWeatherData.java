/*
 * Listener receiving one weather value for a location, date, time and parameter.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBWeatherData {
    void onGetWeatherData(int location_id, String dateString, String timeString, String parameter, double value);
}
