/*
 * Lets an enum expose an int id and be looked up by it. Both lookups scan the constants in
 * declaration order and return the first match. On no match, the first throws
 * IllegalArgumentException and the second returns the given fallback.
 */
package de.syvalio.util;

import java.util.Arrays;

public interface Identifiable {
    int id();

    static <T extends Enum<T> & Identifiable> T of(Class<T> clazz, int id) {
        return Arrays.stream(clazz.getEnumConstants())
                .filter(c -> c.id() == id)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no " + clazz.getSimpleName() + " found for id " + id));
    }

    static <T extends Enum<T> & Identifiable> T of(Class<T> clazz, int id, T orElse) {
        return Arrays.stream(clazz.getEnumConstants())
                .filter(c -> c.id() == id)
                .findFirst()
                .orElse(orElse);
    }
}
