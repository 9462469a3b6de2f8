/*
 * Lets callers register and unregister listeners of element type E.
 */
package de.syvalio.util;

public interface ListenerSupport<E>
{
    abstract void addListener(E listener);

    abstract void removeListener(E listener);
}
