package de.syvalio.util.spinner;

import de.syvalio.util.WufiCalendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;

/**
 * A spinner whose date editor shows and parses dates on a {@link WufiCalendar}. The editor is a
 * {@link JSpinner.DateEditor}; it is built again with the same pattern whenever the model is
 * replaced.
 */
public class WufiSpinner extends JSpinner {

    private static final long serialVersionUID = 6093316584127270158L;

    /**
     * The pattern of the date editor; null while the super constructor builds the first editor,
     * and for the locale's default pattern.
     */
    private String pattern;

    /**
     * A date spinner showing its dates with the pattern of the given format.
     */
    public WufiSpinner(DateFormat format) {
        super(new WufiSpinnerDateModel(new Date(), null, null, Calendar.HOUR_OF_DAY));
        pattern = ((SimpleDateFormat) format).toPattern();
        // a new model builds the editor again, now with the pattern
        setModel(new WufiSpinnerDateModel((Date) getValue(), null, null, Calendar.HOUR_OF_DAY));
    }

    public WufiSpinner(SpinnerModel model) {
        super(model);
    }

    @Override
    protected JComponent createEditor(SpinnerModel model) {
        if (!(model instanceof SpinnerDateModel)) {
            return super.createEditor(model);
        }
        final DateEditor editor = pattern == null ? new DateEditor(this) : new DateEditor(this, pattern);
        editor.getFormat().setCalendar(new WufiCalendar());
        // the text was formatted before the calendar was replaced
        editor.getTextField().setValue(model.getValue());
        return editor;
    }
}
