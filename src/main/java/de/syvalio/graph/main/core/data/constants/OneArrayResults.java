/*
 * Scalar result kinds, each built from a translation key and a fixed unit string. Unlike the
 * IResults defaults, translate uses that stored key, unit returns the stored string without
 * translating, and toString returns the translated text, which is what parseByTranslation compares
 * against.
 */
package de.syvalio.graph.main.core.data.constants;

import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.gui.translation.Translator;

/**
 * Results of an amount for a more or less local position or more or less in one dimension.
 */
public enum OneArrayResults implements IResults {
    ksWC("options.ksWC", "kg/m\u00B3"),


    ksWCMass("options.ksWCMass", "M.-%"),

    ksRH("options.ksRH", "%"),

    ksTeta("options.ksTeta", "°C"),

    ksPd("options.ksPd", "hPa"),

    ksWCPerArea("options.ksWCPerArea", "kg/m²"),
    @SuppressWarnings("SpellCheckingInspection")
    ksWCVol("options.ksWCVol", "Vol.-%"),
    ksWCMassWTA("options.ksWCMassWTA", "M.-%");


    private final Translatable translatable;
    private final String unitString;

    /**
     * Only the key is stored; translation is looked up on each translate call.
     */
    OneArrayResults(String key, String unit) {
        this.translatable = new TranslationKey(key);
        this.unitString = unit;
    }

    @Override
    public String toString() {
        return translate();
    }

    @Override
    public String translate() {
        return Translator.translate(translatable);
    }

    @Override
    public String unit() {
        return unitString;
    }
}
