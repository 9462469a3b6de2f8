package de.syvalio.gui.translation;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks texts up in one or more resource bundles. Each call of
 * {@link #initTranslator(String, Locale)} adds a bundle; a key is looked up in the bundles in the
 * order they were added. A missing key, or a missing bundle, gives back the key itself.
 * <p>
 * Texts use printf-style placeholders ({@code %s}, {@code %d}); they are filled only when
 * arguments are given.
 */
public final class Translator {

    private static final Logger logger = LoggerFactory.getLogger(Translator.class);

    /**
     * Properties files only, and no fall back to the default locale: a locale without its own
     * file gets the base bundle.
     */
    private static final ResourceBundle.Control CONTROL = ResourceBundle.Control
            .getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    /**
     * The bundles in use, replaced as a whole, so that lookups from other threads always see a
     * consistent state.
     */
    private static volatile State state = new State(Locale.getDefault(), List.of(), List.of());

    private Translator() {
    }

    /**
     * Adds a bundle and sets the locale of all bundles.
     *
     * @param bundleBaseName the base name of the bundle, e.g. {@code "de.syvalio.grid.grid"}
     * @param locale         the locale to use
     */
    public static synchronized void initTranslator(final String bundleBaseName, final Locale locale) {
        final List<String> names = new ArrayList<>(state.baseNames);
        names.remove(bundleBaseName);
        names.add(bundleBaseName);
        state = load(names, locale);
    }

    /**
     * Switches the locale and loads every added bundle again.
     *
     * @param locale the new locale
     */
    public static synchronized void locale(final Locale locale) {
        state = load(state.baseNames, locale);
    }

    /**
     * @return the locale the texts are looked up for
     */
    public static Locale usedLocale() {
        return state.locale;
    }

    /**
     * @param key the key
     * @return the text of the key, not formatted, or the key itself if no bundle holds it
     */
    public static String translate(final String key) {
        if (key == null || key.isEmpty()) {
            return key;
        }
        for (final ResourceBundle bundle : state.bundles) {
            if (bundle.containsKey(key)) {
                return bundle.getString(key);
            }
        }
        logger.debug("no translation for key {}", key);
        return key;
    }

    /**
     * @param key  the key
     * @param args the values for the printf-style placeholders of the text
     * @return the formatted text, or the unformatted one if the arguments do not fit it
     */
    public static String translate(final String key, final Object... args) {
        final String text = translate(key);
        if (args == null || args.length == 0 || text == null) {
            return text;
        }
        try {
            return String.format(state.locale, text, args);
        } catch (final IllegalFormatException e) {
            logger.warn("cannot format the text of key {}: {}", key, e.getMessage());
            return text;
        }
    }

    /**
     * @param translatable the object to translate
     * @return its text in the current language
     */
    public static String translate(final Translatable translatable) {
        return translatable.translate();
    }

    /**
     * The text of the key for Swing components: wrapped in {@code <html>} with line breaks as
     * {@code <br>}. Nothing else is escaped, so the result can still be given to
     * {@link String#format(String, Object...)}.
     *
     * @param key the key
     * @return the text as HTML
     */
    public static String translateHtml(final String key) {
        final String text = translate(key);
        return "<html>" + (text == null ? "" : text.replace("\n", "<br>")) + "</html>";
    }

    private static State load(final List<String> baseNames, final Locale locale) {
        final List<ResourceBundle> bundles = new ArrayList<>(baseNames.size());
        for (final String baseName : baseNames) {
            try {
                bundles.add(ResourceBundle.getBundle(baseName, locale, Translator.class.getClassLoader(), CONTROL));
            } catch (final MissingResourceException e) {
                logger.warn("translation bundle {} not found for locale {}", baseName, locale);
            }
        }
        return new State(locale, List.copyOf(baseNames), List.copyOf(bundles));
    }

    private record State(Locale locale, List<String> baseNames, List<ResourceBundle> bundles) {
    }
}
