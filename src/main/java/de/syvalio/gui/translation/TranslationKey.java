package de.syvalio.gui.translation;

/**
 * A translation key with its arguments. The text is looked up again on every call of
 * {@link #translate()}, so a change of language shows the next time it is asked for.
 */
public class TranslationKey implements Translatable {

    private final String key;
    private final Object[] args;

    /**
     * @param key  the key in the translation bundles
     * @param args the values for the printf-style placeholders of the text
     */
    public TranslationKey(final String key, final Object... args) {
        this.key = key;
        this.args = args;
    }

    @Override
    public String translate() {
        return Translator.translate(key, args);
    }
}
