/*
 * Selects which limiting lines, if any, go with a chart: each constant pairs a translation key
 * with an optional LimitingLines object whose series it exposes, and parse turns a stored constant
 * name back into a constant.
 */
package de.syvalio.graph.plugins.chart.core.calculation.et;

import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.gui.translation.Translator;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.jfree.data.xy.XYSeries;

public enum LimitingFunction {
    /**
     * NONE has no lines object, so series() returns an empty list for it.
     */
    NONE("", null),
    LIMIT("options.withlim", new Lim()),
    WTA("options.withWTA", new WTA());

    private final Translatable translatable;
    private final LimitingLines lines;

    LimitingFunction(String translationKey, LimitingLines lines) {
        this.translatable = new TranslationKey(translationKey);
        this.lines = lines;
    }

    public Translatable translatable() {
        return this.translatable;
    }

    public Collection<XYSeries> series() {
        if (lines == null) {
            return Collections.emptyList();
        } else {
            return this.lines.series();
        }
    }

    /**
     * Matching is exact and case-sensitive on name(); a null or unknown name returns
     * DefaultSettings.DEFAULT_LIMITING_FUNCTION instead of failing.
     */
    public static LimitingFunction parse(String name) {
        for (LimitingFunction function : values()) {
            if (Objects.equals(function.name(), name)) {
                return function;
            }
        }
        return DefaultSettings.DEFAULT_LIMITING_FUNCTION;
    }

    public @Override String toString() {
        return Translator.translate(translatable);
    }
}
