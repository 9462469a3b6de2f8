package de.syvalio.graph.plugins.general.gridselection.gui.util.options.renderer;

import de.syvalio.util.WufiDateFormat;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Formats Date cells, or String cells holding epoch milliseconds, with a fixed offset in ms added
 * for display only.
 */
public class DateCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 9005953747338605156L;
	private final DateFormat sdf;
	private final long offset;

	/**
	 * Constructor taking no arguments and default dateFormat
	 */
	public DateCellRenderer() {
		// The default is the short date-time format with no shift.
		this(0);
	}
	
	/**
	 * Constructor taking only a dateFormat with no offset
	 * @param dateFormat
	 */
	public DateCellRenderer(String dateFormat) {
		this(WufiDateFormat.getSimpleDateFormat(dateFormat), 0);
	}

	/**
	 * Constructor taking only the offset (in ms)
	 * @param offset
	 */
	public DateCellRenderer(final long offset) {
		this(WufiDateFormat.getShortDateTimeFormat(), offset);
	}
	
	/**
	 * Constructor taking a dateFormat and an offset
	 * @param dateFormat
	 * @param offset
	 */
	public DateCellRenderer(String dateFormat, final long offset) {
		this(WufiDateFormat.getSimpleDateFormat(dateFormat), offset);
	}

	/**
	 * Constructor taking a dateFormat and an offset
	 * @param dateFormat
	 * @param offset
	 */
	public DateCellRenderer(DateFormat dateFormat, final long offset) {
		super();
		this.offset = offset;
		this.sdf = dateFormat;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

		// The super call applies selection and focus colors. Only the text is replaced afterwards.
		final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		if (value instanceof Date) {
			label.setText(this.sdf.format(new Date(((Date)value).getTime() + this.offset)));
		} else if (value instanceof String) {
			// String values are parsed as epoch milliseconds. Non-numeric text throws
			// NumberFormatException.
			label.setText(this.sdf.format(new Date(Long.valueOf((String)value) + this.offset)));
		} else {
			// Empty cells are shown as empty text
			label.setText(value == null ? "" : value.toString());
		}
		
		return label;
	}


}
