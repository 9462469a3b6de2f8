/*
 * Builds the iso-line plugin's core objects around one grid selection data and one manager. Both
 * are created once in the constructor, and their getters return those same instances. The template
 * and saveable objects are new on every call and wrap that shared manager and the selection data's
 * type list; the saveable also gets the file manager passed to the constructor.
 */
package de.syvalio.graph.plugins.isoline.core;

import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.plugins.ISaveable;
import de.syvalio.graph.main.plugins.ITemplate;
import de.syvalio.graph.plugins.general.gridselection.IGridSelectionData;
import de.syvalio.graph.plugins.isoline.core.grid.uc.IsoLineGridSelectionData;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineManager;
import de.syvalio.graph.plugins.isoline.core.isoline.uc.IsoLineManager;
import de.syvalio.graph.plugins.isoline.core.pluginactions.uc.SaveableIsoLine;
import de.syvalio.graph.plugins.isoline.core.pluginactions.uc.TemplateIsoLine;

public class IsoLineCoreFactory {

  private final IsoLineGridSelectionData data;

  private final IIsoLineManager manager;

  private final IFileManager fileman;

  public IsoLineCoreFactory(IExceptionHandler handler, IFileManager fileman) {
    this.fileman = fileman;
    data = new IsoLineGridSelectionData();
    // The exception handler goes only to the manager; the factory keeps no reference to it.
    manager = new IsoLineManager(handler);
  }

  public IGridSelectionData getIsoLineGridSelectionData() {
    return data;
  }

  public IIsoLineManager getIsoLineManager() {
    return manager;
  }

  public ITemplate getTemplateManager() {
    return new TemplateIsoLine(manager, data.getTypes());
  }

  public ISaveable getSavealbe() {
    return new SaveableIsoLine(fileman, manager, data.getTypes());
  }
  
}
