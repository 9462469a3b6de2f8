/*
 * Listener receiving a region's id and name from wdbFindAllRegions.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBRegion {
    public void onGetRegion(int id, String name);
}
