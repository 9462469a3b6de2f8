/*
 * Compares each translated WufiGraph properties file with the English base file. Both must have
 * the same keys, and each value must hold the same format placeholders and line breaks in the same
 * order. The test then switches the Translator to that language and expects a text that differs
 * from the English one. After each test the Translator is set back to English so that later tests
 * see the base texts.
 */
package de.syvalio.graph.main.core.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import de.syvalio.gui.translation.Translator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The bundles of the languages that MainGraphic allows, beside the English base bundle.
 */
class WufiGraphBundlesTest {

    private static final String BASE = "de.syvalio.graph.main.core.translation.WufiGraph";
    /**
     * Matches a printf conversion such as %s, %.2f, %-10d or %%, or a line break character.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("%[-#+ 0,(]*\\d*(?:\\.\\d+)?[a-zA-Z%]|\\n");

    /** The bundle file alone, without the base bundle as its parent. */
    private static ResourceBundle file(String suffix) throws Exception {
        // The resource path is BASE with dots turned into slashes, plus the suffix: "_de" gives
        // .../WufiGraph_de.properties. PropertyResourceBundle reads only that file, so a missing
        // key is not filled in from the base.
        try (InputStream in = WufiGraphBundlesTest.class.getResourceAsStream("/" + BASE.replace('.', '/') + suffix + ".properties")) {
            return new PropertyResourceBundle(in);
        }
    }

    private static List<String> placeholders(String text) {
        List<String> found = new ArrayList<>();
        Matcher matcher = PLACEHOLDER.matcher(text);
        while (matcher.find()) {
            found.add(matcher.group());
        }
        return found;
    }

    @AfterEach
    void english() {
        Translator.locale(Locale.ENGLISH);
    }

    @ParameterizedTest
    @ValueSource(strings = {"de", "ja", "ko", "fr", "da"})
    void everyKeyOfTheBaseIsTranslatedWithTheSamePlaceholders(String language) throws Exception {
        ResourceBundle base = file("");
        ResourceBundle translated = file("_" + language);
        // Equal key sets mean no key is missing from the translation and none is added.
        assertEquals(base.keySet(), translated.keySet());
        for (String key : base.keySet()) {
            // The lists are compared in order, as plain placeholders take their arguments in
            // order.
            assertEquals(placeholders(base.getString(key)), placeholders(translated.getString(key)), key);
        }
        Translator.initTranslator(BASE, Locale.forLanguageTag(language));
        assertEquals(translated.getString("maingraphic.file"), Translator.translate("maingraphic.file"));
        // The text must differ from the English one, so the Translator has read the language file
        // and not the base.
        assertNotEquals(base.getString("maingraphic.file"), Translator.translate("maingraphic.file"));
    }
}
