/*
 * Shared key-value store with a request mechanism between listeners. Keys must first be registered
 * with addKey. requestData checks the wanted keys against that registry, empties the value map and
 * then tells every listener except the requester which keys are wanted. Values can then be stored
 * with setValue and read with getValue.
 */
package de.syvalio.graph.main.plugins.uc;

import de.syvalio.graph.main.plugins.IDataEventListener;
import de.syvalio.graph.main.plugins.IGlobalData;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;

public class GlobalData implements IGlobalData {

  private final Set<String> keys;
  private final Map<String, Object> values;
  private final Collection<IDataEventListener> listeners;

  public GlobalData() {
    keys = new CopyOnWriteArraySet<>();
    values = new HashMap<>();
    listeners = new ConcurrentLinkedQueue<>();
  }

  @Override
  public Set<String> getKeys() {
    // Returns a copy, so callers cannot change the key registry through the returned set.
    return new HashSet<>(keys);
  }

  @Override
  public void addKey(final String key) {
    keys.add(key);
  }

  @Override
  public Object getValue(final String key) {
    return values.get(key);
  }

  @Override
  public void clearValues() {
    values.clear();
  }

  @Override
  public void setValue(final String key, final Object value) {
    // A null key or a null value is dropped silently instead of being stored.
    if (Objects.nonNull(key) && Objects.nonNull(value)) {
      values.put(key, value);
    }
  }

  @Override
  public void addDataEventListener(final IDataEventListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeDataEventListener(final IDataEventListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void requestData(final IDataEventListener reqFrom, final Set<String> keys) {
    // An empty key set always passes this check.
    if (!this.keys.containsAll(keys)) {
      throw new IllegalArgumentException("keys not available");
    }
    // Clearing happens before the notifications, so values set while listeners react are kept. A
    // null reqFrom matches no listener, so every listener is notified.
    clearValues();

    for (final IDataEventListener listener : listeners) {
      if (!Objects.equals(listener, reqFrom)) {
        listener.dataRequestet(keys);
      }
    }
  }

  @Override
  public void requestData(final IDataEventListener reqFrom, final String... keys) {
    final Set<String> tmp = new HashSet<>(Arrays.asList(keys));
    requestData(reqFrom, tmp);
  }
}
