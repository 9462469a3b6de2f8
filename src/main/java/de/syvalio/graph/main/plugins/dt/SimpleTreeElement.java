/*
 * Wraps an Expandable chart object as a Swing tree node: the wrapped object supplies name, data
 * location and level, while an EnumMap keyed by ChartTreeKey holds per-node values, starting with
 * the object under the default key and its level under LEVEL. Child handling comes from
 * DefaultMutableTreeNode, whose concrete methods take precedence over the ITreeElement defaults.
 * Renaming goes through setName, which updates the wrapped object and the user object and then,
 * later on the Swing event thread, the registered TextListeners. Cloning yields a detached node
 * with its own value map.
 */
package de.syvalio.graph.main.plugins.dt;

import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.et.ChartTreeElement;
import de.syvalio.graph.plugins.chart.core.chart.et.ChartTreeKey;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.tree.et.IsoLineTreeElement;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang3.SerializationUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleTreeElement extends DefaultMutableTreeNode implements ITreeElement {

	private static final Logger logger = LoggerFactory.getLogger(SimpleTreeElement.class);

	boolean expanded = true;

	/**
	 * Synchronized so listeners can be added or removed from other threads; notification works on
	 * a copy of this list.
	 */
	private final List<TextListener> listeners = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Not final because clone replaces it with a separate map for the copy.
	 */
	private Map<ChartTreeKey, Object> values = new EnumMap<>(ChartTreeKey.class);
	private final ChartTreeKey defaultKey;

	protected final Expandable value;
	boolean highlighted = false;
	/**
	 * Last name passed to setName, used only to suppress repeated notifications; it starts null
	 * and is not what getName returns.
	 */
	private String name;

	public SimpleTreeElement(final ChartTreeKey standardValueKey, final Expandable expandable) {
		this.defaultKey = standardValueKey;
		this.value = expandable;
		// LEVEL is captured once here, so later level changes of the expandable do not reach this
		// map, while getIntLevel asks the expandable directly.
		this.setValue(standardValueKey, expandable);
		this.setValue(ChartTreeKey.LEVEL, expandable.getIntLevel());
	}

	@Override
	public IDataLocation getDataLocation() {
		return value.getDataLocation();
	}

	@Override
	public Expandable getDefaultValue() {
		// Whatever is stored under the default key must be an Expandable, or this cast throws.
		return (Expandable) this.values.get(defaultKey);
	}

	@Override
	public String getName() {
		return value.getName();
	}

	@Override
	public void setName(String name) {
		// Example: with the field still null, setName("A") stores, propagates and notifies; a
		// second setName("A") is equal and does nothing.
		if (!Objects.equals(this.name, name)) {
			this.name = name;
			value.setName(name);
			nameChanged();
		}
	}

	@NotNull
	public static ITreeElement from(@NotNull Expandable expandable) {
		// A SimpleTreeElement passed in comes back as itself here, since its getTreeElement
		// returns this.
		final ITreeElement treeElement = expandable.getTreeElement();
		if (treeElement != null)
			return treeElement;
		else if (expandable instanceof IIsoLineCollection) {
			return new IsoLineTreeElement(expandable);

		} else
			return new ChartTreeElement(expandable);
	}

	public static ITreeElement copy(ITreeElement element) {
		// The element must be a SimpleTreeElement, otherwise the cast throws ClassCastException.
		return (ITreeElement) ((SimpleTreeElement) element).clone();
	}

	@Override
	public Object clone() {
		SimpleTreeElement newNode = (SimpleTreeElement) super.clone();
		// was already initialised with 'super.clone( )'. Now initialised to
		// 'null':
		newNode.children = null;
		// also already initialised
		newNode.parent = null;
		// the copy gets its own map so the original values stay untouched
		newNode.values = new EnumMap<>(values);
		// Serializable values are replaced by deep copies; other non-null values stay shared with
		// the original and are only logged.
		for (Map.Entry<ChartTreeKey, Object> entry : values.entrySet()) {
			final Object value = entry.getValue();
			if (value instanceof Serializable) {
				final Serializable toCopy = (Serializable) value;
				newNode.values.put(entry.getKey(), SerializationUtils.clone(toCopy));

			} else if (value != null) {
				logger.warn("Class {} not serializable", value.getClass());
			}

		}
		return newNode;
	}

	@Override
	public void setValue(final ChartTreeKey standardValueKey, final Object value) {
		this.values.put(standardValueKey, value);
	}

	@Override
	public Object getValue(final ChartTreeKey standardValueKey) {
		return this.values.get(standardValueKey);
	}

	@Override
	public void setTreeElement(ITreeElement treeElement) {
		throw new UnsupportedOperationException("can not set a tree element on a tree element");
	}

	@Override
	public ITreeElement getTreeElement() {
		return this;
	}

	@Override
	public String toString() {
		return getName();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ITreeElement> getChildren() {
		// Builds a fresh list on each call, so changing it does not alter the node; every child
		// must be an ITreeElement or the cast fails, and with no children the list is empty.
		final List<ITreeElement> list = (List<ITreeElement>) Collections.list(children()).stream()
				.map(ITreeElement.class::cast).collect(Collectors.toList());
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	@NotNull
	public Iterator<Expandable> iterator() {
		final List<Expandable> list = (List<Expandable>) Collections.list(children()).stream()
				.map(Expandable.class::cast).collect(Collectors.toList());
		return list.iterator();
	}

	@Override
	public boolean isExpanded() {
		return this.expanded;
	}

	@Override
	public void setExpanded(final boolean b) {
		this.expanded = b;
	}

	/**
	 * Ignored because hasChild is derived from the actual children vector.
	 */
	@Override
	public void setHasChild(boolean hasChild) {
		// tree elements are implicit expandable
	}

	@Override
	public boolean hasChild() {
		return this.children != null && !this.children.isEmpty();
	}

	@Override
	public boolean isHighlighted() {
		return this.highlighted;
	}

	@Override
	public void setHighlighted(final boolean highlighted) {
		this.highlighted = highlighted;
	}

	@Override
	public void addTextListener(final TextListener textListener) {
		// Keeps the same listener from being registered twice.
		if (!this.listeners.contains(textListener)) {
			this.listeners.add(textListener);
		}
	}

	@Override
	public void removeTextListener(final TextListener textListener) {
		this.listeners.remove(textListener);
	}

	/**
	 * soll aufgerufen werden, wenn sich der Name dieses Elements geändert hat
	 */
	protected void nameChanged() {
		// Keeps the node's user object in step with the name.
		setUserObject(getName());
		// Listeners run later on the event dispatch thread, so they see the change only after
		// setName has returned.
		SwingUtilities.invokeLater(() -> this.nameChanged(this));
	}

	private void nameChanged(final Object source) {
		// Iterates over a snapshot so a listener can be removed during the loop without disturbing
		// iteration.
		final Iterator<TextListener> iterator = new ArrayList<>(this.listeners).iterator();
		while (iterator.hasNext()) {
			final TextListener listener = iterator.next();
			try {
				// A listener that throws a RuntimeException is logged and unregistered, and the
				// remaining listeners are still notified.
				listener.textValueChanged(new TextEvent(source, TextEvent.TEXT_VALUE_CHANGED));
			} catch (final RuntimeException e) {
				logger.error(e.getMessage(), e);
				this.listeners.remove(listener);
			}
		}
	}

	@Override
	public int getIntLevel() {
		return value.getIntLevel();
	}
}
