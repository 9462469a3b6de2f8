/*
 * Keeps a list of plugin event listeners and lets subclasses pass an event and value to each of
 * them, in the order they were added.
 */
package de.syvalio.graph.main.plugins.uc;

import de.syvalio.graph.main.plugins.IPluginEventListener;
import de.syvalio.graph.main.plugins.IPluginEventSender;
import de.syvalio.graph.main.plugins.dt.PluginEvent;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class PluginEventSender implements IPluginEventSender {
  private final Collection<IPluginEventListener> listener;

  public PluginEventSender() {
    // The concurrent queue lets listeners be added or removed while an event is being fired
    // without a ConcurrentModificationException. It rejects null listeners, and a listener added
    // twice is called twice.
    listener = new ConcurrentLinkedQueue<>();
  }

  @Override
  public boolean addPluginEventListener(final IPluginEventListener listener) {
    return this.listener.add(listener);
  }

  @Override
  public boolean removePluginEventListener(final IPluginEventListener listener) {
    return this.listener.remove(listener);
  }

  protected void firePluginEvent(final PluginEvent event, final Object value) {
    for (final IPluginEventListener list : listener) {
      list.pluginEvent(event, value);
    }
  }
}
