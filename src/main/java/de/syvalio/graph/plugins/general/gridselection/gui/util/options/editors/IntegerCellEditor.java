/*
 * Checks the text typed into an integer cell before the edit is committed. Empty text passes,
 * while text that does not parse keeps the editor open with a red border. When a range was given,
 * out-of-range numbers are clamped into it.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.util.options.editors;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

public class IntegerCellEditor extends DefaultCellEditor implements TableCellEditor {

	private static final long serialVersionUID = -2403425258855737466L;

	private Integer minValue;
	private Integer maxValue;
	private boolean check;

	public IntegerCellEditor(int minValue, int maxValue) {
		super(new JTextField());
		getComponent().setName("Table.editor");

		// Clamping is enabled only when minValue is strictly less than maxValue; equal or reversed
		// bounds allow any integer.
		if (minValue < maxValue) {
			this.check = true;
			this.minValue = minValue;
			this.maxValue = maxValue;
		}
	}

	public IntegerCellEditor() {
		super(new JTextField());
		getComponent().setName("Table.editor");
	}

	@Override
	public boolean stopCellEditing() {
		String s = (String) getCellEditorValue();
		// "" is ok
		if (s != null && s.isEmpty())
			return super.stopCellEditing();
		// Make sure that the value is a parsable Integer
		try {
			Integer value = Integer.valueOf(s);
			if (check) {
				// With bounds 1 and 10, input 15 is rewritten as 10 in the text field, and that
				// text is what gets committed.
				if (value < minValue) {
					value = minValue;
					((JTextField) getComponent()).setText(value.toString());
				}
				if (value > maxValue) {
					value = maxValue;
					((JTextField) getComponent()).setText(value.toString());
				}
			}
		} catch (Exception e) {
			((JComponent) getComponent()).setBorder(new LineBorder(Color.red));
			return false;
		}
		return super.stopCellEditing();
	}
}
