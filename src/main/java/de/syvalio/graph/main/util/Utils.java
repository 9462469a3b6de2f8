/*
 * Two shared integer functions that add or subtract one, for places that expect a Function.
 */
package de.syvalio.graph.main.util;

import java.util.function.Function;

public class Utils {
    private Utils() {

    }

    public static final Function<Integer, Integer> increment = integer -> integer + 1;
    public static final Function<Integer, Integer> decrement = integer -> integer - 1;
}
