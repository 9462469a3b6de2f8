/*
 * Contract for a selectable graphic type: a named, translatable node in a tree of subtypes that
 * carries an option map, an optional module, a description, a result type, a help ID and a
 * separator flag. Both name() and translate() derive from getName, and sorting uses the translated
 * text.
 */
package de.syvalio.graph.plugins.general.gridselection.core;

import de.syvalio.graph.plugins.general.HelpID;
import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.graph.plugins.general.gridselection.core.et.ResultType;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.Named;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IType extends Translatable, Named, Comparable<IType>, HelpID {

    String TYPE = "type";

    @Override
    default String translate() {
        return Translator.translate(getName());
    }

    @Override
    default int compareTo(@NotNull IType o) {
        // Order follows the active translation, so two types whose names translate to the same
        // text compare as 0 and collapse into one entry in a TreeSet.
        return translate().compareTo(o.translate());
    }

    @Override
    String getName();

    @Override
    default String name() {
        return getName();
    }

    List<IType> getSubtypes();

    void addSubtype(IType type);

    Map<String, Object> getOptions();

    @Nullable
    IModules getModule();

    String getDescription();

    ResultType getResultType();

    boolean shouldAddSeparator();

    @Override
    @Nullable
    String helpID();
}
