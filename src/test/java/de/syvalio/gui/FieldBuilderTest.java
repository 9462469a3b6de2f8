/*
 * Checks two number fields from FieldBuilder. A positive, non-zero Double field refuses -1 and 0
 * when committing, and an integer field with DecimalScientificFormat refuses 1.5 but commits 12.
 */
package de.syvalio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import de.syvalio.gui.translation.format.DecimalScientificFormat;

import org.junit.jupiter.api.Test;

class FieldBuilderTest {

    @Test
    void positiveNoZeroFieldRejectsTextOutsideItsRange() {
        FormattedNumberField<Double> field = FieldBuilder.create().to().positive().noZero().build();
        field.setValue(2.0);
        for (String text : new String[]{"-1", "0"}) {
            field.setText(text);
            assertThrows(ParseException.class, field::commitEdit);
        }
        // The failed commits leave the value that was set before them.
        assertEquals(2.0, field.getValue());
    }

    @Test
    void intFieldRejectsFractionAndTakesWholeNumber() throws ParseException {
        FormattedNumberField<Integer> field = FieldBuilder.createInt().format(new DecimalScientificFormat(false)).positive().noZero().build();
        // A fraction is refused, not rounded or cut.
        field.setText("1.5");
        assertThrows(ParseException.class, field::commitEdit);
        field.setText("12");
        field.commitEdit();
        assertEquals(12, field.getValue());
    }
}
