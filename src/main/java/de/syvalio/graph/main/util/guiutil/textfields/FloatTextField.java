package de.syvalio.graph.main.util.guiutil.textfields;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyVetoException;
import java.io.Serializable;

import javax.swing.JTextField;

/**
 *
 * The difference from the JTextField class is that a FloatTextField has
 * a float value. If the textfield contains a value that cannot be
 * parsed to a float, the background becomes red
 *
 */
public class FloatTextField extends JTextField implements Serializable {

    private static final long serialVersionUID = 5576888695698328020L;
    /**
     * Value read when the field last gained permanent focus. It is the old value in change events
     * and is restored on a veto.
     */
    private float lastValue;

    public FloatTextField()
    {
        this(0, 6);
    }

    public FloatTextField(int defaultValue, int size)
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
    	Float oldValue = lastValue;
    	Float newValue = getValue();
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
     * Returns the float value of the contents of this field
     */
    public float getValue() {
        // Text that cannot be parsed, such as empty text, returns 0. Every call also recolours the
        // background.
        try {
            float f = Float.parseFloat(getText());
            setBackground(Color.WHITE);
            return f;
        } catch (NumberFormatException e) {
            setBackground(Color.RED);
            return 0;
        }
    }

    public void setValue(float v) throws PropertyVetoException {
        float oldValue = getValue();
        // A veto throws here, before the text changes.
        fireVetoableChange("value", oldValue, v);
        setText(String.valueOf(v));
        firePropertyChange("value", oldValue, v);
    }
}
