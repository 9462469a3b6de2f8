package de.syvalio.gui;

import de.syvalio.gui.translation.Translator;

import javax.swing.JCheckBox;

/**
 * A check box whose text is the translation of a key.
 */
public class JTranslatedCheckbox extends JCheckBox {

    private static final long serialVersionUID = -5519305786231707283L;

    /**
     * @param key the translation key
     */
    public JTranslatedCheckbox(final String key) {
        super(Translator.translate(key));
    }
}
