/*
 * Holds the registered plugins and answers tree, action and export questions by asking them in
 * registration order. registerPlugin wires each plugin both ways: the manager listens for the
 * plugin's events and relays them through firePluginEvent to its own listeners, and the plugin
 * joins the list that fireCoreEvent notifies. The same call files the plugin under each capability
 * interface it implements, and the query methods then walk those lists.
 */
package de.syvalio.graph.main.plugins.uc;

import de.syvalio.graph.main.plugins.ICoreEventListener;
import de.syvalio.graph.main.plugins.IExportable;
import de.syvalio.graph.main.plugins.IOnlineConfigurable;
import de.syvalio.graph.main.plugins.IPlugin;
import de.syvalio.graph.main.plugins.IPluginManager;
import de.syvalio.graph.main.plugins.ISaveable;
import de.syvalio.graph.main.plugins.ITemplate;
import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.main.plugins.dt.CoreEvent;
import de.syvalio.graph.main.plugins.dt.PluginEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.tree.TreePath;

public class PluginManager extends PluginEventSender implements IPluginManager {
  private final List<IPlugin> plugins;
  private final List<ISaveable> saveable;
  private final List<ITemplate> template;
  private final List<IExportable> exportable;
  private final List<IOnlineConfigurable> onlineconfigurable;
  /**
   * Receivers of core events; every registered plugin is added here. This is separate from the
   * plugin event listener list held by the superclass.
   */
  private final Collection<ICoreEventListener> listener;

  public PluginManager() {
    plugins = new ArrayList<>(4);
    saveable = new ArrayList<>(4);
    template = new ArrayList<>(4);
    exportable = new ArrayList<>(4);
    onlineconfigurable = new ArrayList<>(4);
    listener = new ConcurrentLinkedQueue<>();
  }

  @Override
  public List<Action> getActionsForPath(final TreePath path, final boolean isUser) {
    // Actions from all plugins are joined in registration order; a plugin that returns null
    // contributes nothing.
    final List<Action> result = new ArrayList<>(plugins.size());
    for (final IPlugin plugin : plugins) {
      final List<Action> tmp = plugin.getActionsForPath(path, isUser);
      if (tmp != null) {
        result.addAll(tmp);
      }
    }
    return result;
  }

  @Override
  public JComponent getComponentForPath(final TreePath path) {
    // The first plugin in registration order that returns a component wins, and later plugins are
    // not asked.
    for (final IPlugin plugin : plugins) {
      final JComponent comp = plugin.getComponentForPath(path);
      if (comp != null) {
        return comp;
      }
    }
    return null;
  }

  @Override
  public void registerPlugin(final IPlugin plugin) {
    plugin.addPluginEventListener(this);
    listener.add(plugin);
    plugins.add(plugin);

    // The checks are independent, so a plugin that implements several interfaces lands in several
    // lists.
    if (plugin instanceof ISaveable) {
      saveable.add((ISaveable) plugin);
    }
    if (plugin instanceof ITemplate) {
      template.add((ITemplate) plugin);
    }
    if (plugin instanceof IExportable) {
      exportable.add((IExportable) plugin);
    }
    if (plugin instanceof IOnlineConfigurable) {
      onlineconfigurable.add((IOnlineConfigurable) plugin);
    }
  }

  @Override
  public void pluginEvent(final PluginEvent event, final Object value) {
    firePluginEvent(event, value);
  }

  @Override
  public List<ISaveable> getSaveablePlugins() {
    // Returns a copy, whereas the template and online-configurable getters return the internal
    // lists themselves, so additions made by their callers reach the manager.
    return new ArrayList<>(saveable);
  }

  @Override
  public List<ITemplate> getTemplatePlugins() {
    return template;
  }

  @Override
  public List<IOnlineConfigurable> getOnlineConfigurablePlugins() {
    return onlineconfigurable;
  }

  @Override
  public List<ITreeElement> getTreeElements(final boolean isUser) {
    final List<ITreeElement> result = new CopyOnWriteArrayList<>();
    for (final IPlugin plugin : plugins) {
      final List<ITreeElement> elements = plugin.getTreeElements(isUser);
      if (elements != null) {
        result.addAll(elements);
      }
    }
    return result;
  }

  @Override
  public void fireCoreEvent(final CoreEvent event, final Object value) {
    for (final ICoreEventListener list : listener) {
      list.coreEvent(event, value);
    }
  }

  @Override
  public boolean isTemplateExportable(final TreePath path) {
    // Returns true as soon as one exportable plugin claims the path; with no exportable plugins
    // the answer is false.
    for (final IExportable export : exportable) {
      if (export.isTemplateExportable(path)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean useStdPrint(final TreePath path) {
    for (final IExportable export : exportable) {
      if (export.useStdPrint(path)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean useStdPictureExport(final TreePath path) {
    for (final IExportable export : exportable) {
      if (export.useStdPictureExport(path)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean hasProjectChanged() {
    boolean result = false;
    for (final IPlugin plugin : plugins) {
      // Once result is true, the || short-circuits, so later plugins are not asked whether they
      // changed.
      result = result || plugin.hasProjectChanged();
    }
    return result;
  }

}
