package de.syvalio.grid;

import de.syvalio.gui.translation.Translator;
import de.syvalio.util.WufiLanguage;

import java.util.Locale;

import org.jetbrains.annotations.NonNls;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides some configuration methods.
 */
public final class Configuration {

    private static final Logger logger = LoggerFactory.getLogger(Configuration.class);

    @NonNls
    private static final String TRANSLATION_BUNDLE = "de.syvalio.grid.grid"; //$NON-NLS-1$

    static final double EPS = 1.e-10;
    static final int MAIN_DECIMALS = 7;
    static final int MAX_ITER = 100;

    static {
        // Runs once, when the class is first initialized, using the JVM default locale until
        // setLanguage picks another.
        Translator.initTranslator(TRANSLATION_BUNDLE, Locale.getDefault());
    }

    private Configuration() {
    }

    /**
     * Has no body, but calling it still forces class initialization, so the static block above has
     * registered the translation bundle before use.
     */
    static void initialize() {
        //Nothing to do
    }

    /**
     * this function sets the current language of the library for the translation of messages.
     *
     * @param languageId the ID code of a language which is supported.
     */
    public static void setLanguage(int languageId) {
        WufiLanguage language = WufiLanguage.of(languageId);
        logger.info("try to set language for the id {} to {}", languageId, language);
        setLanguage(language);
    }

    /**
     * this function sets the current language of the library for the translation of messages.
     *
     * @param language the code of a language which is supported.
     */
    public static void setLanguage(WufiLanguage language) {
        logger.info("try to set language to {}", language);
        Translator.locale(language.locale());
    }
}
