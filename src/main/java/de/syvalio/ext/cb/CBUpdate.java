/*
 * Progress listener passed to wdbOpen, wdbOpenExt and wdbAttach; step and max are boxed, so they
 * can be null.
 */
package de.syvalio.ext.cb;

@FunctionalInterface
public interface CBUpdate {
    int onUpdate (String info, Integer step, Integer max, int flags);
}
