package de.syvalio.gui.translation;

/**
 * Something that can give its text in the current language.
 */
public interface Translatable {

    /**
     * @return the text in the language the {@link Translator} uses now
     */
    String translate();
}
