/*
 * Decides which grid-selection options a chart series may not edit, either from a module alone or
 * from a series type. For a type, the three result-type keys are locked unless the type counts as
 * user-defined or carries none of them. The module's own locked options are then merged in. On
 * both paths, "xaxis" is also locked once the selection is defined. The help ID is a fixed key.
 */
package de.syvalio.graph.plugins.chart.core.grid.uc;

import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.graph.plugins.general.gridselection.AbstractGridSelectionData;
import de.syvalio.graph.plugins.general.gridselection.core.IType;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChartGridSelectionData extends AbstractGridSelectionData {

    public ChartGridSelectionData(IExceptionHandler exceptionHandler, List<String> optionorder) {
        super(exceptionHandler, optionorder);
    }

    @Override
    public Set<String> getNotEditableOptions(IModules modules, boolean isDefined) {
        // With no modules there is nothing to inherit, so the result starts as an empty mutable
        // set; otherwise it starts from the module's set and "xaxis" is added to that set.
        Set<String> notEditable = (modules == null) ? new HashSet<>() : modules.notEditableOptions();
        if (isDefined) {
            notEditable.add("xaxis");
        }
        return notEditable;
    }

    @Override
    public Set<String> getNotEditableOptions(IType type, boolean isDefined) {
        Set<String> notEditable = new HashSet<>();
        // isUserDefinedType comes from the superclass; any type it rejects, including a null type
        // if it rejects that, starts with all three result-type keys locked.
        if (!isUserDefinedType(type)) {
            notEditable.add("restype");
            notEditable.add("restypex");
            notEditable.add("restypey");
        }

        // A null type falls back to an empty map, so all three lookups give null and the lock just
        // added is lifted again.
        Map<String, Object> options = (type != null) ? type.getOptions() : Collections.emptyMap();
        boolean allRestypesAreNull =    options.get("restype") == null
                                      && options.get("restypex") == null
                                      && options.get("restypey") == null;
        // The lock is lifted only when all three are missing; a type with only "restype" set keeps
        // "restypex" and "restypey" locked as well.
        if (allRestypesAreNull) {
            notEditable.remove("restype");
            notEditable.remove("restypex");
            notEditable.remove("restypey");
        }

        // The merge comes after the result-type decision, so a module that lists "restype" keeps
        // it locked even when the type holds no result types.
        if (type != null && type.getModule() != null) {
            notEditable.addAll(type.getModule().notEditableOptions());
        }
        if (isDefined) {
            notEditable.add("xaxis");
        }
        return notEditable;
    }

    @Override
    public String helpID() {
        return "trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:areaSelectionSettings";
    }

}
