/*
 * Vector counterparts of the flux results, one per TwoArrayResults constant with the same name and
 * translation key, reached through TwoArrayResults.vector(). Each constant translates its key on
 * each call, and toString returns that translation; unit and title keep the IResults defaults.
 */
package de.syvalio.graph.main.core.data.constants;

import de.syvalio.graph.main.core.annotation.Unused;
import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.gui.translation.Translator;

/**
 * Vector quantities belonging to the {@link TwoArrayResults}.
 */
public enum TwoArrayVektor implements IResults {
    kvFluK("options.kvFluK"),
    kvFluD("options.kvFluD"),
    kvFluT("options.kvFluT"),
    @Unused kvFluH("options.kvFluH"),
    @Unused kvVXY("options.kvVXY");

    private final Translatable translatable;

    TwoArrayVektor(String key) {
        this.translatable = new TranslationKey(key);
    }

    @Override
    public String toString() {
        return translate();
    }

    @Override
    public String translate() {
        return Translator.translate(translatable);
    }
}
