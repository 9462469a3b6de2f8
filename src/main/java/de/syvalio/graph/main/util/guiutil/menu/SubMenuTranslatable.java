/*
 * Supplies a translated label with an ellipsis appended, the same DOTS suffix that CustomMenuItem
 * adds to plain-text entries that lead to a sub menu.
 */
package de.syvalio.graph.main.util.guiutil.menu;

import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.Translator;

public class SubMenuTranslatable implements Translatable {
    public static final String DOTS = "…";
    final String translationKey;

    public SubMenuTranslatable(String translationKey) {
        this.translationKey = translationKey;
    }

    @Override
    public String translate() {
        // Translates on each call rather than storing the result.
        return Translator.translate(translationKey) + DOTS;
    }
}
