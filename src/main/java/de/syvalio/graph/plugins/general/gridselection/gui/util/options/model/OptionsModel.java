/*
 * Presents a map of named options as a two-column table of translated labels and their values.
 * fromMap must run first: it keeps references to the caller's map, key list and non-editable set,
 * and builds the row labels from the keys, with nameToKey mapping each label back to its key.
 * Edits through setValueAt and setValue write straight into that map, so toMap returns the same
 * map, changed. displayOption adds or removes rows afterwards, and listeners are told to reread
 * the whole table on each rebuild.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.options.model;

import de.syvalio.graph.plugins.chart.core.calculation.et.LimitingFunction;
import de.syvalio.graph.plugins.general.gridselection.core.dt.DefaultSettings;
import de.syvalio.graph.plugins.general.gridselection.core.et.AverageMode;
import de.syvalio.gui.translation.Translator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class OptionsModel implements TableModel {
	
	/**
	 * A concurrent queue lets firing iterate while listeners are added or removed without a
	 * ConcurrentModificationException.
	 */
	private final Collection<TableModelListener> listeners = new ConcurrentLinkedQueue<>();
	private Map<String, Object> options;
	private final List<String> name;
	private List<String> key;
	/**
	 * Two keys whose translations are equal share one entry, so both rows read and write the later
	 * key.
	 */
	private final Map<String, String> nameToKey;
	private Set<String> notEditable;

	public OptionsModel() {
		super();
		this.name = new ArrayList<>(12);
		this.nameToKey = new HashMap<>(12);
	}
	
	// ### ### Data Model interface ### ###
	
	public void fromMap(final Map<String, Object> options, final List<String> key, final Set<String> notEditable) {
		this.options = options;
		this.key = key;
		this.notEditable = notEditable;
		this.name.clear(); // Make sure our collections are clear for a new map
		this.nameToKey.clear();
		Object averageMode = options.get("averageMode");
		// Check if we should display the window size and limiting function first
		boolean displayWindowSize = averageMode instanceof AverageMode &&
				(AverageMode)averageMode != AverageMode.NONE;
		boolean displayLimitingFunction = false;
		
		for (String optionKey: key) {
			String label;
			
			// The withlim row is labelled with the stored limiting function's translation, falling
			// back to the default function.
			if ("withlim".equals(optionKey)) {
				LimitingFunction limitingFunction = (LimitingFunction)options.getOrDefault("limitingFunction", DefaultSettings.DEFAULT_LIMITING_FUNCTION);
				label = Translator.translate(limitingFunction.translatable());
			} else {
				label = Translator.translate("options." + optionKey);
			}
			this.nameToKey.put(label, optionKey);
			this.name.add(label);
		}
		// Appends the windowSize row if the key list lacks it, or removes it from keys and rows;
		// the limitingFunction row is always removed here.
		displayOption("windowSize", displayWindowSize);
		displayOption("limitingFunction", displayLimitingFunction);
		
		this.fireTableModelEvent();
	}

	/**
	 * @return the options map
	 */
	public Map<String, Object> toMap() {
		return this.options;
	}
	
	@Override
	public int getRowCount() {
		return this.name.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(final int columnIndex) {
		if (columnIndex == 0) return Translator.translate("options");
		return Translator.translate("values");		
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		if (columnIndex == 0) return String.class;
		return Object.class;
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Only the value column can be editable, and only for keys missing from notEditable.
		if (columnIndex == 0) return false;
		String label = this.name.get(rowIndex);
		String key = this.nameToKey.get(label);
		return !this.notEditable.contains(key);
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		String label = this.name.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return label;
		case 1:
			// Search in the label -> key table for the real key
			String key = this.nameToKey.get(label);
			Object value = this.options.get(key);
			// An empty Optional shows as an empty cell; a present Optional is returned as the
			// Optional itself, not its content.
			if (value instanceof Optional && !((Optional<?>)value).isPresent()) {
				return null;
			}
			return value;
		default:
			return null;
		}
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		if (columnIndex == 1 && rowIndex < this.name.size()) {
			String label = this.name.get(rowIndex);
			String key = this.nameToKey.get(label);
			// No event is fired here, unlike setValue.
			this.options.put(key, aValue);
		}
	}
	
	/**
	 * Only sets if key already exists
	 * @param key
	 * @param value
	 */
	public void setValue(final String key, final Object value) {
		if (options.containsKey(key)) {
			this.options.put(key, value);
			this.fireTableModelEvent();
		}
	}
	
	public Object getValue(final String key) {
		return this.options.get(key);
	}
	
	public void displayOption(final String key, final boolean display) {
		String translation = Translator.translate("options." + key);
		if (display) {
			// Showing is skipped when the key is already listed; both branches change the caller's
			// key list, so that list must be mutable.
			if (!this.key.contains(key)) {
				this.key.add(key);
				this.nameToKey.put(translation, key);
				this.name.add(translation);
			}
		} else {
			this.key.remove(key);
			this.name.remove(translation);
			this.nameToKey.remove(translation);
		}
		this.fireTableModelEvent();
	}

	// ### Listeners ###
	
	@Override
	public void addTableModelListener(final TableModelListener l) {
		this.listeners.add(l);
	}

	@Override
	public void removeTableModelListener(final TableModelListener l) {
		this.listeners.remove(l);
	}

	/**
	 * Fire table update
	 */
	private void fireTableModelEvent() {
		final TableModelEvent evt = new TableModelEvent(this);
		for (final TableModelListener listener: this.listeners) {
			listener.tableChanged(evt);
		}
	}
	
}
