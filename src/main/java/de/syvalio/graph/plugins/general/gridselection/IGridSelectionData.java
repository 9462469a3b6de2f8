/*
 * Read side of the grid selection configuration: the selection type and settings for each module,
 * the registered types and modules, the option key ordering, and which options may not be edited
 * for a module or a type. It also supplies a help ID.
 */
package de.syvalio.graph.plugins.general.gridselection;

import de.syvalio.graph.plugins.general.HelpID;
import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.gui.util.SelectionType;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IGridSelectionData extends HelpID {

    SelectionType getSelectionType(IModules module);

    Map<String, Object> getSettingsForModule(IModules module);

    List<IType> getTypes();

    Set<IModules> getModules();

    Set<String> getNotEditableOptions(IModules modules, boolean cool);

    Set<String> getNotEditableOptions(IType type, boolean cool);

    Comparator<String> getKeyComparator();

    /**
     * AbstractGridSelectionData treats a type with no subtypes and no module as user defined.
     */
    boolean isUserDefinedType(IType type);
}
