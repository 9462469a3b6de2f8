package de.syvalio.gui;

/**
 * Something whose elements can change places.
 *
 * @param <T> the type that names an element, e.g. its index
 */
public interface Swappable<T> {

    /**
     * Lets the two elements change places.
     *
     * @param first  the one element
     * @param second the other element
     */
    void swap(T first, T second);
}
