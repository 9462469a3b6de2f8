/*
 * Describes the single iso-line chart type for the grid-selection settings. It holds that type's
 * default option values, a map of the option kinds offered for editing, the order in which option
 * keys are listed, and the result quantities that can be chosen. The constructor builds all of
 * these, and the getters return the stored instances. The exception is getSettingsForModule, which
 * returns a fresh copy each call with the result list added.
 */
package de.syvalio.graph.plugins.isoline.core.grid.uc;

import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.graph.plugins.general.gridselection.IGridSelectionData;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.graph.plugins.general.gridselection.core.et.ResultType;
import de.syvalio.graph.plugins.general.gridselection.core.et.Type;
import de.syvalio.graph.plugins.general.gridselection.gui.util.SelectionType;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.KeyListComparator;
import de.syvalio.graph.plugins.isoline.core.isoline.dt.IsoLineModules;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsoLineGridSelectionData implements IGridSelectionData {

  private static final Logger logger = LoggerFactory.getLogger(IsoLineGridSelectionData.class);
  private final List<IType> types;
  private final Set<IModules> modules;
  private final List<String> optionorder;
  private final Map<String, Object> options;

  public IsoLineGridSelectionData() {
    // Default values for the one type: a colour range from blue to red, translation keys for title
    // and axes, 10 contour levels, and a drawn grid.
    Map<String, Object> options = DefaultSettings.defaultSeries();
    options.put("color.start", Color.BLUE);
    options.put("color.end", Color.RED);
    options.put("title", "types.isoline.option.title");
    options.put("xaxis", "types.isoline.option.xaxis");
    options.put("yaxis", "types.isoline.option.yaxis");
    options.put("contlevels", 10);
    options.put("drawgrid", true);
    IType t = new Type("type.isoline.name", "type.isoline.description", helpID(), options, IsoLineModules.ISOLine, ResultType.WUFI_2D, false);
    // An immutable one-element list, so the type list stays fixed at this single type.
    types = Collections.singletonList(t);

    // This map holds, for each option key, a Class or, for date, an empty Optional, rather than a
    // value; getSettingsForModule copies it.
    Map<String, Object> opt = DefaultSettings.defaultSeries();
    opt.put("drawgrid", Boolean.class);
    opt.put("contlevels", Integer.class);
    opt.put("date", Optional.empty());
    opt.put("color.start", Color.class);
    opt.put("color.end", Color.class);
    this.options = opt;

    modules = Collections.singleton(IsoLineModules.ISOLine);

    // Key order used by getKeyComparator, with restype listed first.
    optionorder = new ArrayList<>();
    optionorder.add("restype");
    optionorder.add("title");
    optionorder.add("name");
    optionorder.add("color.start");
    optionorder.add("color.end");
    optionorder.add("xaxis");
    optionorder.add("yaxis");
    optionorder.add("contlevels");
    optionorder.add("drawgrid");

  }

  @NotNull
  private List<IResults> availableResultTypes() {
    List<IResults> e = new ArrayList<>(8);
    e.add(OneArrayResults.ksTeta);
    e.add(OneArrayResults.ksRH);
    e.add(OneArrayResults.ksWC);
    e.add(OneArrayResults.ksWCMass);
    e.add(OneArrayResults.ksWCVol);
    e.add(OneArrayResults.ksPd);
    return e;
  }

  @Override
  public Set<String> getNotEditableOptions(IModules module, boolean fixType) {
    return module == null ? new HashSet<>() : module.notEditableOptions();
  }

  @Override
  public Set<String> getNotEditableOptions(IType type, boolean fixType) {
    IModules module = type.getModule();
    if (module != null) {
      return module.notEditableOptions();
    } else {
      logger.error("module for type {} is null", type);
      return IsoLineModules.ISOLine.notEditableOptions();
    }
  }

  @Override
  public SelectionType getSelectionType(IModules module) {
    return SelectionType.selectArea;
  }

  @Override
  public Map<String, Object> getSettingsForModule(IModules module) {
    Map<String, Object> settings = new HashMap<>(options);
    settings.put("restype", availableResultTypes());
    return settings;
  }

  @Override
  public List<IType> getTypes() {
    return types;
  }

  @Override
  public Set<IModules> getModules() {
    return modules;
  }

  @Override
  public Comparator<String> getKeyComparator() {
    return new KeyListComparator(optionorder);
  }

  @Override
  public boolean isUserDefinedType(IType type) {
    return false;
  }

  @Override
  public String helpID() {
    return "trBereichsauswahlEinstellungenAreaSelectionSettings_pre:sec:isolineType";
  }
}
