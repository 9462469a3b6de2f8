/*
 * Listener receiving a country's id and name from the country find calls.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBCountry {
    void onGetCountry (int id, String name);
}
