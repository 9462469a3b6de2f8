/*
 * Listener receiving a location's id, name, coordinates, altitude and time zone.
 */
package de.syvalio.ext.cb;

public interface CBLocation {
    void onGetLocationData (int id, String name, double latitude, double longitude, double altitude, double timezone);
}
