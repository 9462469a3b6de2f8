/*
 * Holds the file manager, global data store, exception handler and status bar passed to the
 * constructor, and returns each one unchanged from its getter.
 */
package de.syvalio.graph.main.plugins.uc;

import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.plugins.IGlobalData;
import de.syvalio.graph.main.plugins.IPluginApplication;
import de.syvalio.graph.main.util.guiutil.statusbar.IStatusBar;

public class PluginApplication implements IPluginApplication {
  
  private final IFileManager fileManager;
  private final IGlobalData data;
  private final IExceptionHandler handler;
  private final IStatusBar statusBar;
  
  /**
   * No argument is checked, so a null passed here comes back from the matching getter.
   */
  public PluginApplication(final IFileManager fileManager, final IGlobalData data, final IExceptionHandler handler, final IStatusBar statusBar) {
    this.fileManager = fileManager;
    this.data = data;
    this.handler = handler;
    this.statusBar = statusBar;
  }

  @Override
  public IFileManager getFileManager() {
    return fileManager;
  }

  @Override
  public IGlobalData getGlobalData() {
    return data;
  }

  @Override
  public IExceptionHandler getExceptionHandler() {
    return handler;
  }

  @Override
  public IStatusBar getStatusBar() {
    return statusBar;
  }

}
