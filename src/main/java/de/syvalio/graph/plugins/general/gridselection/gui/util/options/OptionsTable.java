/*
 * A Swing table that shows option key/value rows from OptionsModel and chooses the editor and
 * renderer of the value column per row, by key. fromMap has to run before the table is painted or
 * edited, because it fills the key list that the editor and renderer lookups index by row. It
 * rebuilds the editors and renderers from the settings entries. It also hooks up combo boxes so
 * that picking a result or an average mode rewrites other options in the model, such as title,
 * name, axis labels and the visibility of the window size row. toMap commits any open edit,
 * detaches those listeners and returns the model's values.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.options;

import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.plugins.chart.core.calculation.et.LimitingFunction;
import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.graph.plugins.general.gridselection.core.et.AverageMode;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.editors.ColorCellEditor;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.editors.DateCellEditor;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.editors.IntegerCellEditor;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.model.OptionsModel;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.renderer.CheckBoxRenderer;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.renderer.ColorCellRenderer;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.renderer.DateCellRenderer;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.renderer.FluxRenderer;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.renderer.TranslatableRenderer;
import de.syvalio.graph.plugins.isoline.core.isoline.dt.IsoLineModules;
import de.syvalio.gui.JXTable;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class OptionsTable extends JXTable implements ItemListener {

	private static final long serialVersionUID = 4472328723254953315L;

	private final OptionsModel model;

	/**
	 * Keyed by option key and filled in fromMap. A key with no entry falls back to the default
	 * JTable editor or renderer.
	 */
	private final Map<String, TableCellEditor> editors;
	private final Map<String, TableCellRenderer> renderers;

	/**
	 * Sorted option keys, passed to the model in this same order. Row i is looked up as
	 * keys.get(i).
	 */
	private List<String> keys;
	/**
	 * Base name without the averaging suffix, taken from the "defaultName" default option.
	 */
	private String defaultName = "";

	private JComboBox<AverageMode> averageModeCB;
	private JComboBox<LimitingFunction> limitingFunctionsCB;

	public OptionsTable() {

		this.model = new OptionsModel();
		this.editors = new HashMap<>();
		this.renderers = new HashMap<>();
		this.averageModeCB = new JComboBox<>(AverageMode.values());
		this.limitingFunctionsCB = new JComboBox<>();
		this.setModel(this.model);

		// Makes rows 20% taller; for example, a height of 16 becomes round(19.2) = 19.
		this.setRowHeight((int) Math.round(this.getRowHeight() * 1.2));
	}

	@Override
	@SuppressWarnings("FeatureEnvy")
	public boolean editCellAt(final int row, final int column, final EventObject e) {

		// When editing starts, the editor is stretched to its preferred height plus 2 and kept
		// centred on the row. Example: a row 19 high with a preferred height of 24 gives a height
		// of 26, and y moves up by (26-19)/2 = 3.
		final boolean result = super.editCellAt(row, column, e);
		if (result) {
			final Rectangle bounds = this.getEditorComponent().getBounds();
			final int height = this.getEditorComponent().getPreferredSize().height + 2;
			bounds.y -= (height - bounds.height) / 2;
			bounds.height = height;
			this.getEditorComponent().setBounds(bounds);
		}

		return result;
	}

	@Override
	public void removeEditor() {

		// Repaints so that the area the enlarged editor covered outside its row is drawn again.
		super.removeEditor();
		this.resizeAndRepaint();
	}

	@Override
	public TableCellEditor getCellEditor(final int row, final int column) {

		// Only column 1, the value column, has per-key editors.
		if (column == 1) {
			final String s = this.keys.get(row);
			final TableCellEditor tce = this.editors.get(s);
			if (tce != null) {
				return tce;
			}
		}

		return super.getCellEditor(row, column);
	}

	@Override
	public TableCellRenderer getCellRenderer(final int row, final int column) {

		if (column == 1) {

			final String key = this.keys.get(row);

			final TableCellRenderer tcr = this.renderers.get(key);
			if (tcr != null) {
				return tcr;
			}
		}

		return super.getCellRenderer(row, column);
	}

	@SuppressWarnings({"WeakerAccess", "ObjectAllocationInLoop"})
	public void fromMap(final Map<String, Object> defaultOptions,
	                    final Map<String, Object> settings,
	                    final Set<String> notEditable,
	                    final Comparator<String> keyComparator,
	                    final IModules modules) {

		// Works on a copy, so removing "defaultName" leaves the caller's map unchanged. Removing
		// it also keeps it from becoming a row.
		final Map<String, Object> options = new HashMap<>(defaultOptions);

		if (options.containsKey("defaultName")) {
			final Object o = options.remove("defaultName");
			if (o instanceof String) {
				this.defaultName = (String) o;
			}
		}

		this.keys = new ArrayList<>(options.keySet());

		// The comparator alone decides the row order.
		this.keys.sort(keyComparator);

		// Ends any edit on the old editors before they are dropped, so none stays active on a row
		// that is being replaced.
		this.editors.values()
				.forEach(CellEditor::cancelCellEditing);
		this.editors.clear();

		this.renderers.values().stream()
				.filter(renderer -> renderer instanceof JLabel)
				.forEach(renderer -> ((JLabel) renderer).removeAll());
		this.renderers.clear();

		// If present, "offset" has to be a Long, because any other type fails the cast.
		final long offset = (Long) settings.getOrDefault("offset", 0L);

		// The kind of editor depends on the settings entry for a key, not on the option value: a
		// list of results, a Date, the Color class or a Color, Boolean.class, Integer.class, or an
		// AverageMode. Any other or missing entry leaves the defaults in place.
		for (final String key : this.keys) {

			final Object o = settings.get(key);
			if (o instanceof List) {

				final JComboBox<IResults> cb = new JComboBox<>();
				// A second box with the same items backs the renderer, so the editor's box is
				// never used for painting.
				final JComboBox<Translatable> cb2 = new JComboBox<>();

				for (final Object entry : (List) o) {
					if (entry instanceof IResults) {
						final IResults iResults = (IResults) entry;
						cb.addItem(iResults);
						cb2.addItem(iResults);
					}
				}
				cb.setRenderer(new FluxRenderer(modules));
				cb2.setRenderer(new FluxRenderer(modules));
				cb.addItemListener(e -> {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						final IResults item = (IResults) e.getItem();
						// For isolines, only the title changes, prefixed with translated text.
						// Otherwise title and name take the result's title, and
						// "restype"/"restypey" set the y axis label while every other key sets the
						// x axis label.
						if (modules == IsoLineModules.ISOLine) {
							this.model.setValue("title",
									Translator.translate("types.isoline.option.title") + " " + item.translate(modules));
						} else {
							this.model.setValue("title", item.title(modules));
							this.model.setValue("name", item.title(modules));
							if ("restype".equals(key) || "restypey".equals(key)) {
								this.model.setValue("yaxis", item.nameUnit(modules));
							} else {
								this.model.setValue("xaxis", item.nameUnit(modules));
							}
						}

					}
				});

				this.editors.put(key, new DefaultCellEditor(cb));
				this.renderers.put(key, new TranslatableRenderer(cb2, modules));

			} else if (o instanceof Date) {

				// The bounds come from the key plus a suffix; for example, key "date" reads
				// "datestart" and "dateend".
				final Date start = (Date) settings.get(key + "start");
				final Date end = (Date) settings.get(key + "end");

				final Date value = (Date) o;

				final DateCellEditor dateCellEditor = new DateCellEditor(value, start, end, offset);
				dateCellEditor.stopCellEditing();
				this.editors.put(key, dateCellEditor);
				this.renderers.put(key, new DateCellRenderer(offset));

			} else if (Color.class.equals(o) || o instanceof Color) {

				this.editors.put(key, new ColorCellEditor());
				this.renderers.put(key, new ColorCellRenderer(true));

			} else if (Objects.equals(Boolean.class, o)) {

				this.editors.put(key, new DefaultCellEditor(new JCheckBox()));
				this.renderers.put(key, new CheckBoxRenderer());

			} else if (Objects.equals(Integer.class, o)) {

				this.editors.put(key, new IntegerCellEditor());

				final TableCellRenderer cr = this.getDefaultRenderer(String.class);
				this.renderers.put(key, cr);
			} else if (o instanceof AverageMode) {

				// The renderer gets its own combo box built from all modes, separate from the
				// shared editing box.
				this.renderers.put(key, new TranslatableRenderer(new JComboBox<Translatable>(AverageMode.values())));

				this.editors.put(key, new DefaultCellEditor(this.averageModeCB));
				// Selecting a mode in the shared box calls itemStateChanged, which renames the
				// option and shows or hides the window size row.
				this.averageModeCB.addItemListener(this);
			}
		}

		// The model receives the options without "defaultName", the sorted keys and the keys that
		// must not be edited.
		this.model.fromMap(options, this.keys, notEditable);
	}

	public Map<String, Object> toMap() {

		// Commits an open edit, so the value being typed reaches the model before it is read.
		if (this.isEditing()) {
			final TableCellEditor editor = this.getCellEditor();
			editor.stopCellEditing();
		}

		if (this.averageModeCB != null) {
			this.averageModeCB.removeItemListener(this);
		}

		if (this.limitingFunctionsCB != null) {
			this.limitingFunctionsCB.removeItemListener(this);
		}

		return this.model.toMap();
	}

	@Override
	@SuppressWarnings("FeatureEnvy")
	public void itemStateChanged(final ItemEvent evt) {

		// Adds the suffix " (S)", where S is translated text, only while the name still equals
		// defaultName; for example, "Flux" becomes "Flux (S)". Choosing NONE reverts the name only
		// if it still equals exactly "Flux (S)", so a name the user edited is left alone.
		if (evt.getStateChange() == ItemEvent.SELECTED && evt.getItem() instanceof AverageMode) {

			final AverageMode mode = (AverageMode) evt.getItem();

			final boolean averageSelected = mode != AverageMode.NONE;
			final String average = " (" + Translator.translate("options.averageMode.appendShortName") + ")";

			final Object name = this.model.getValue("name");
			if (averageSelected) {
				if (Objects.equals(this.defaultName, name)) {
					this.model.setValue("name", this.defaultName + average);
				}
			} else {
				if (Objects.equals(this.defaultName + average, name)) {
					this.model.setValue("name", this.defaultName);
				}
			}

			// The window size row is shown only while an averaging mode other than NONE is
			// selected.
			this.model.displayOption("windowSize", averageSelected);
		}
	}
}
