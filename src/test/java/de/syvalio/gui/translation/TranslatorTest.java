/*
 * Loads the test bundles FIRST and SECOND into the translator under English. It checks argument
 * substitution, the fallback for an unknown key, and that a second init keeps the first bundle's
 * keys.
 */
package de.syvalio.gui.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class TranslatorTest {

    private static final String FIRST = "de.syvalio.gui.translation.first";
    private static final String SECOND = "de.syvalio.gui.translation.second";

    @Test
    void keyIsTranslatedWithItsArguments() {
        Translator.initTranslator(FIRST, Locale.ENGLISH);
        assertEquals("Project 3", new TranslationKey("project", "3").translate());
    }

    @Test
    void missingKeyComesBackAsItself() {
        Translator.initTranslator(FIRST, Locale.ENGLISH);
        assertEquals("no.such.key", Translator.translate("no.such.key", new Object[]{"x"}));
    }

    @Test
    void bothBundlesAnswerAfterTwoInits() {
        Translator.initTranslator(FIRST, Locale.ENGLISH);
        Translator.initTranslator(SECOND, Locale.ENGLISH);
        // Without arguments the %s placeholder stays in the text.
        assertEquals("Project %s", Translator.translate("project"));
        assertEquals("n0 may not be smaller than 1", Translator.translate("S_MAY_NOT_BE_SMALLER_THAN_D", new Object[]{"n0", 1}));
    }
}
