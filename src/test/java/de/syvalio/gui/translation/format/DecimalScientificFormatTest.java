/*
 * Under the German default locale, whose own number format uses a decimal comma, this format still
 * reads and writes a decimal point and an E exponent. The finally block restores the previous
 * default so other tests keep their locale.
 */
package de.syvalio.gui.translation.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class DecimalScientificFormatTest {

    @Test
    void readsAndWritesFileNumbersUnderGermanLocale() throws ParseException {
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            NumberFormat f = new DecimalScientificFormat();
            assertEquals(1.0, f.parse("1.0").doubleValue());
            assertEquals(-1.5E-4, f.parse("-1.5E-4").doubleValue());
            assertEquals("0.25", f.format(0.25));
        } finally {
            Locale.setDefault(old);
        }
    }
}
