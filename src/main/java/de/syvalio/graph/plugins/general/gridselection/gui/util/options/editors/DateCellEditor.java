/*
 * Edits a Date cell with a spinner that steps by hour and shows a short 24-hour date format using
 * the application's calendar. Each date is shifted by a fixed millisecond offset on its way into
 * the spinner and shifted back on its way out, so the user sees shifted times while the table
 * keeps unshifted ones.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.options.editors;

import de.syvalio.util.WufiCalendar;
import de.syvalio.util.WufiDateFormat;
import de.syvalio.util.spinner.WufiSpinner;
import de.syvalio.util.spinner.WufiSpinnerDateModel;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DateFormatter;

public class DateCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = -8518299605416911787L;
	private final JSpinner spinner;
	/**
	 * Milliseconds added for display; with 3600000, a stored 10:00 is shown as 11:00 and read back
	 * as 10:00.
	 */
	private final long offset;

	public DateCellEditor(final Date value, final Date start, final Date end) {
		this(value, start, end, 0);
	}
	
	public DateCellEditor(final Date value, final Date start, final Date end,
			final long offset) {
		super();
		this.offset = offset;
		this.spinner = new WufiSpinner(
				new WufiSpinnerDateModel(withOffset(value), withOffset(start),
						withOffset(end), Calendar.HOUR_OF_DAY));
		// These casts require the spinner's editor to be a JSpinner.DefaultEditor whose text field
		// uses a DateFormatter backed by a SimpleDateFormat; otherwise a ClassCastException is
		// thrown here.
		JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) this.spinner
				.getEditor();
		DateFormatter dateFormatter = (DateFormatter) editor.getTextField()
				.getFormatter();
		dateFormatter.setFormat(WufiDateFormat.getShortDate24HourFormat());
		// Let the formatter use the application's calendar
		final SimpleDateFormat simpleDateFormat = (SimpleDateFormat) dateFormatter.getFormat();
		simpleDateFormat.setCalendar(new WufiCalendar());
	}

	@Override
	public Object getCellEditorValue() {
		return withoutOffset((Date) this.spinner.getValue());
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value,
			final boolean isSelected, final int row, final int column) {
		// The value must be a non-null Date, since it is cast and then shifted through getTime().
		this.spinner.setValue(withOffset((Date) value));
		return this.spinner;
	}

	private Date withOffset(final Date date) {
		return new Date(date.getTime() + this.offset);
	}

	private Date withoutOffset(final Date date) {
		return new Date(date.getTime() - this.offset);
	}

}
