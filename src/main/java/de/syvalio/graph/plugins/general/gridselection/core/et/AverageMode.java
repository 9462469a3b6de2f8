/*
 * Averaging choices for a series, each bound to a translation key; toString and translate both
 * return the translated label.
 */
package de.syvalio.graph.plugins.general.gridselection.core.et;

import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.Translator;

import java.util.EnumSet;

public enum AverageMode implements Translatable {

    NONE("options.averageMode.none"),
    FIXED("options.averageMode.fixed"),
    MOVING("options.averageMode.rolling");

    private final String translationKey;

    AverageMode(final String translationKey) {
        this.translationKey = translationKey;
    }

    /**
     * Matches either the constant name or the translated label, e.g. "FIXED" or whatever
     * translate() yields for FIXED; null or any other text throws IllegalArgumentException.
     */
    public static AverageMode parse(String parse) throws IllegalArgumentException {
        for (final AverageMode mode : EnumSet.allOf(AverageMode.class)) {
            if (!(mode.name().equals(parse) || mode.toString().equals(parse)))
                continue;
            return mode;
        }
        throw new IllegalArgumentException();
    }

    public String getTranslationKey() {
        return translationKey;
    }

    @Override
	public String toString() {
		return translate();
	}

	@Override
	public String translate() {
        return Translator.translate(translationKey);
	}
}
