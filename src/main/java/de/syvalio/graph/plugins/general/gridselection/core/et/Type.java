/*
 * Concrete IType built in one of two forms. The full constructors make a leaf with options,
 * module, result type and separator flag. The name-only constructor makes a grouping node with no
 * options, module, help ID or description and result type NONE. Subtypes are appended after
 * construction, building the tree that the grid model flattens to its usable leaves.
 */
package de.syvalio.graph.plugins.general.gridselection.core.et;

import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.graph.plugins.general.gridselection.core.IType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Type implements IType {

    private final String name;
    private final List<IType> subtypes;
    private final Map<String, Object> options;
    private final IModules module;
    private final ResultType resultType;
    private final boolean addSeparator;

    private final String helpID;
    private String description;

    /**
     * Short form: result type ANY and no separator.
     */
    public Type(String name, String description, String helpID, Map<String, Object> options, IModules module) {
        this(name, description, helpID, options, module, ResultType.ANY, false);
    }

    public Type(String name, String description, String helpID, Map<String, Object> options, IModules module, ResultType resultType, boolean addSeparator) {
        // Each instance starts with its own empty, growable subtype list.
        this.subtypes = new ArrayList<>();
        this.name = name;
        this.helpID = helpID;
        this.options = options;
        this.module = module;
        this.description = description;
        this.resultType = resultType;
        this.addSeparator = addSeparator;
    }

    /**
     * Grouping node: options and description remain null, so getOptions returns null for it.
     */
    public Type(String name) {
        this.subtypes = new ArrayList<>();
        this.name = name;
        this.options = null;
        this.module = null;
        this.helpID = null;
        this.resultType = ResultType.NONE;
        this.addSeparator = false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<IType> getSubtypes() {
        // Returns the live list, so changes made by a caller alter this node's subtypes.
        return subtypes;
    }

    @Override
    public void addSubtype(IType type) {
        subtypes.add(type);
    }

    @Override
    public Map<String, Object> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        // Shows the translated name, as in lists and combo boxes.
        return translate();
    }

    @Override
    @Nullable
    public IModules getModule() {
        return module;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public ResultType getResultType() {
        return resultType;
    }

    @Override
    public boolean shouldAddSeparator() {
        return addSeparator;
    }

    @Override
    @Nullable
    public String helpID() {
        return helpID;
    }
}
