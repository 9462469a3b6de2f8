/*
 * A module that can be translated and has a help ID. Its display text is looked up under
 * "modules." followed by its name, and by default it locks no options.
 */
package de.syvalio.graph.plugins.general;

import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.Translator;

import java.util.HashSet;
import java.util.Set;

public interface IModules extends Translatable, HelpID {

    @Override
    default String translate() {
        return Translator.translate("modules." + name());
    }

    String name();

    default Set<String> notEditableOptions() {
        return new HashSet<>();
    }

}
