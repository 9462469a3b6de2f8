/*
 * Result kind whose display texts come from translation keys built from its name: options.<name>
 * for translate, options.<name>.name for title and options.<name>.unit for unit. The module
 * overloads fall back to these plain texts unless an implementation overrides them.
 */
package de.syvalio.graph.main.core.data;

import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.Named;

import java.util.Objects;

/**
 * General Interface to represent results of calculations. This could be a result over time, a
 * material or a period in time.
 */
public interface IResults extends Translatable, Named {
    @Override
    String name();

    @Override
    default String translate() {
        return Translator.translate("options." + name());
    }

    default String title() {
        return Translator.translate("options." + name() + ".name");
    }

    default String unit() {
        return Translator.translate("options." + name() + ".unit");
    }

    default String nameUnit() {
        // Joins the texts as title [unit], so an implementation that overrides only unit() also
        // changes this label.
        return title() + " [" + unit() + "]";
    }


    default String translate(IModules module) {
        return translate();
    }

    default String title(IModules module) {
        return title();
    }

    default String unit(IModules module) {
        return unit();
    }

    default String nameUnit(IModules module) {
        return title(module) + " [" + unit(module) + "]";
    }

    /**
     * Matches each constant's toString against the text, so it only finds a match where toString
     * returns the translation. The implementing class must be an enum for getEnumConstants to list
     * constants. Throws IllegalArgumentException when no constant matches.
     */
    default IResults parseByTranslation(String translation) {
        for (IResults constant : getClass().getEnumConstants()) {
            if (Objects.equals(constant.toString(), translation)) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No enum constant " + getClass().getCanonicalName() +
                " found for the translation" + translation);
    }
}
