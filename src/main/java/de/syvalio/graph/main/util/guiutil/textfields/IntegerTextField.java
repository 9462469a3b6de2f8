package de.syvalio.graph.main.util.guiutil.textfields;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyVetoException;
import java.io.Serializable;

import javax.swing.JTextField;

/**
 * The difference from the JTextField class is that an IntegerTextField
 * has an integer value. If the text cannot be parsed to an integer,
 * the background becomes red.
 * The text field can have an associated <code>int</code> value.  This value can
 * be set and examined using <code>setValue</code> and <code>getValue</code>.
 *
 */
public class IntegerTextField extends JTextField implements Serializable {

    private static final long serialVersionUID = -3018880956105530871L;
    /**
     * Value read when the field last gained permanent focus. It is the old value in change events
     * and is restored on a veto.
     */
    private int lastValue;


    public IntegerTextField()
    {
        this(0, 6);
    }

    public IntegerTextField(int defaultValue, int size)
    {
        super(String.valueOf(defaultValue), size);
        setMinimumSize(getPreferredSize());
        this.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent event) {
                    // Temporary focus changes are ignored, so lastValue and editComplete follow
                    // only real focus entries and exits.
                    if (!event.isTemporary())
                        lastValue = getValue();
                }

                public void focusLost(FocusEvent event) {
                    if (!event.isTemporary())
                        editComplete();
                }
            });
    }

    /**
     * Called when the field loses focus.
     */
    void editComplete() {
    	// Boxed values. firePropertyChange sends no event when old and new are equal.
    	Integer oldValue = lastValue;
    	Integer newValue = getValue();
        try {
            // Veto check comes first, so a rejected value never reaches property listeners.
            fireVetoableChange("value", oldValue, newValue);
            firePropertyChange("value", oldValue, newValue);
        }
        catch (PropertyVetoException e) {
            // Restores the text and keeps focus, so the user stays in the field after a veto.
            setText(String.valueOf(lastValue));
            requestFocus();
        }
    }

    /**
     * Returns the integer value of the contents of this field
     */
    public int getValue() {
        // Text such as "1.5", "abc" or empty text returns 0 and turns the background red. Every
        // call recolours the background.
        try {
            int i = Integer.parseInt(getText());
            setBackground(Color.WHITE);
            return i;
        } catch (NumberFormatException e) {
            setBackground(Color.RED);
            return 0;
        }
    }

    public void setValue(int v) throws PropertyVetoException {
        // Reading the old value may also turn the background red if the current text is not an
        // integer.
        int oldValue = getValue();
        // A veto throws here, before the text changes.
        fireVetoableChange("value", oldValue, v);
        setText(String.valueOf(v));
        firePropertyChange("value", oldValue, v);
    }
}
