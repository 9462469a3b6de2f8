/*
 * Shared option keys and default values for series settings. defaultSeries builds a new map with
 * the default average mode, window size and limiting function. The static block extends one such
 * map with NAME and COLOR entries whose values are the expected classes rather than actual values.
 * getOptions hands out copies of that map, so callers' changes do not reach the shared one.
 */
package de.syvalio.graph.plugins.general.gridselection.core.dt;

import de.syvalio.graph.plugins.chart.core.calculation.et.LimitingFunction;
import de.syvalio.graph.plugins.general.gridselection.core.et.AverageMode;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class DefaultSettings {

    public static final String START_DATE = "start";
    public static final String END_DATE = "end";
    public static final String OFFSET = "offset";
    public static final String COLOR = "color";
    public static final String NAME = "name";
    public static final String AVERAGE_MODE = "averageMode";
    public static final String WINDOW_SIZE = "windowSize";
    public static final String LIMITING_FUNCTION = "limitingFunction";
    public static final Integer DEFAULT_WINDOW_SIZE = Integer.valueOf(730);
    private static final Map<String, Object> opt;

    public static final AverageMode DEFAULT_AVERAGE_MODE = AverageMode.NONE;
    public static final LimitingFunction DEFAULT_LIMITING_FUNCTION = LimitingFunction.NONE;

    static {
        // Static initializers run in textual order, so the default constants above are already set
        // here; moving this block above them would store nulls in the map.
        opt = DefaultSettings.defaultSeries();
        opt.put(NAME, String.class);
        opt.put(COLOR, Color.class);
    }

    private DefaultSettings() {
    }

    public static Map<String, Object> getOptions() {
        return new HashMap<>(opt);
    }

    /**
     * Returns a new mutable HashMap on each call, so callers may add or override entries freely.
     */
    public static Map<String, Object> defaultSeries() {
        Map<String, Object> map = new HashMap<>();
        map.put(DefaultSettings.AVERAGE_MODE, DefaultSettings.DEFAULT_AVERAGE_MODE);
        map.put(DefaultSettings.WINDOW_SIZE, DefaultSettings.DEFAULT_WINDOW_SIZE);
        map.put(DefaultSettings.LIMITING_FUNCTION, DefaultSettings.DEFAULT_LIMITING_FUNCTION);
        return map;
    }

    /**
     * Returns a new mutable set holding only AVERAGE_MODE; callers may add further keys to it.
     */
    public static Set<String> noEditableAverageMode() {
        Set<String> strings = new HashSet<>(4);
        strings.add(DefaultSettings.AVERAGE_MODE);
        return strings;
    }
}
