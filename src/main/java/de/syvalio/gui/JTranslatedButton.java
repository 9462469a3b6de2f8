package de.syvalio.gui;

import de.syvalio.gui.translation.Translator;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button whose text is the translation of a key.
 */
public class JTranslatedButton extends JButton {

    private static final long serialVersionUID = 3920866457218406532L;

    /**
     * @param key the translation key
     */
    public JTranslatedButton(final String key) {
        super(Translator.translate(key));
    }

    /**
     * @param key  the translation key
     * @param icon the icon shown before the text
     */
    public JTranslatedButton(final String key, final Icon icon) {
        super(Translator.translate(key), icon);
    }
}
