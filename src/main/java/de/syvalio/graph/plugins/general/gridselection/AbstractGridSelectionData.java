/*
 * Base store for grid selection configuration. For each registered module it keeps a selection
 * type and an options map, and it also holds a list of registered types and an option key order.
 * Subclasses fill it through registerSelectionType and registerType. Readers get copies of a
 * module's settings, with collection values copied one level deep.
 */
package de.syvalio.graph.plugins.general.gridselection;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.gui.util.SelectionType;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.KeyListComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractGridSelectionData implements IGridSelectionData {

    /**
     * This map and the options map below are always filled together under the same key. Their
     * linked order is the registration order that getModules exposes.
     */
    private final Map<IModules, SelectionType> selectiontype;
    private final Map<IModules, Map<String, Object>> modules;
    private final List<IType> types;
    private final List<String> optionorder;
    private final IExceptionHandler handler;

    protected AbstractGridSelectionData(IExceptionHandler handler, List<String> optionorder) {
        this.selectiontype = new LinkedHashMap<>(8);
        this.modules = new LinkedHashMap<>(8);
        this.types = new ArrayList<>();
        this.handler = handler;
        this.optionorder = optionorder;
    }

    public void registerSelectionType(final IModules module, final Map<String, Object> options,
                                      final SelectionType type) {
        // Registering a module again replaces both its selection type and its options.
        this.selectiontype.put(module, type);
        this.modules.put(module, options);
    }

    @Override
    public SelectionType getSelectionType(IModules module) {
        // Modules that were never registered fall back to the default selection type.
        return selectiontype.getOrDefault(module, SelectionType.DEFAULT_SELECTION_TYPE);
    }

    @Override
    public Map<String, Object> getSettingsForModule(final IModules module) {
        final Map<String, Object> map = this.modules.get(module);
        // Returns null for an unregistered module, not an empty map.
        if (map == null) return null;
        // The copy is a HashMap, so key order is lost; getKeyComparator gives an ordering based on
        // optionorder. Collection values are replaced with new ArrayLists, so changing a list in
        // the result leaves the stored options untouched. Other mutable values stay shared.
        final Map<String, Object> mapCopy = new HashMap<>(map);
        for (final Map.Entry<?, Object> entrySet : mapCopy.entrySet()) {
            final Object value = entrySet.getValue();
            if (value instanceof Collection) {
                entrySet.setValue(new ArrayList<>((Collection<?>) value));
            }
        }
        return mapCopy;
    }

    public void registerType(final IType type) {
        this.types.add(type);
    }

    @Override
    public List<IType> getTypes() {
        // Returns the live list, so changes made by callers affect this store.
        return this.types;
    }

    @Override
    public Set<IModules> getModules() {
        return this.selectiontype.keySet();
    }

    @Override
    public boolean isUserDefinedType(final IType type) {
        // A type counts as user defined only if it is not null, has no subtypes and belongs to no
        // module.
        return type != null && type.getSubtypes().isEmpty() && type.getModule() == null;
    }

    @Override
    public Comparator<String> getKeyComparator() {
        // Builds a new comparator from the option order on every call.
        return new KeyListComparator(this.optionorder);
    }

}
