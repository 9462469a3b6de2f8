package de.syvalio.gui;

import de.syvalio.gui.translation.Translator;

import javax.swing.JLabel;

/**
 * A label whose text is the translation of a key.
 */
public class JTranslatedLabel extends JLabel {

    private static final long serialVersionUID = -2740191521578264018L;

    /**
     * @param key the translation key; an empty key gives an empty label
     */
    public JTranslatedLabel(final String key) {
        super(Translator.translate(key));
    }

    /**
     * A label whose text is the translation of a key followed by a colon.
     */
    public static class Colon extends JTranslatedLabel {

        private static final long serialVersionUID = 6024573313542178093L;

        /**
         * @param key the translation key
         */
        public Colon(final String key) {
            super(key);
            setText(getText() + ":");
        }
    }
}
