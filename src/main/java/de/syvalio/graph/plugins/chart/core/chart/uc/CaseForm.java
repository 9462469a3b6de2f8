/*
 * Builds a read-only, scrollable two-column form from one case's data. Rows go into a single grid
 * through one shared GridBagConstraints: heading() adds a bold title across both columns, and
 * add() and row() add a label beside its value. Each of these helpers advances gridy afterwards,
 * so the order of the calls is the order of the rows on screen. Rows for the period and climate
 * appear only when calculation info is present, and the statistic block appears only when a
 * statistic is present.
 */
package de.syvalio.graph.plugins.chart.core.chart.uc;

import de.syvalio.graph.main.core.data.ICalculationInformation;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.et.ResultStatistic;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.translation.Translator;
import de.syvalio.types.wufi1d.ScalarType;
import de.syvalio.util.WufiDateFormat;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Read-only view of a case in the system tree: name, comment, calculation period, file and the
 * statistic the calculation wrote (2D data has none).
 */
public class CaseForm {

    private final JPanel root = new JPanel(new GridBagLayout());

    /**
     * Wraps the grid so that a long statistic list can scroll, which is why getRoot() returns this
     * pane rather than root.
     */
    private final JScrollPane scrollPane = new JScrollPane(root);

    /**
     * This one constraints object is shared by every helper, and each field set on it stays in
     * force for all later rows until it is changed again; gridy always names the next free row.
     */
    private final GridBagConstraints c = new GridBagConstraints();

    public CaseForm(IWufiData data) {
        root.setBorder(new EmptyBorder(20, 20, 20, 20));
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 8 on the right keeps the label column apart from the value column, and the 4 above
        // and below spaces the rows.
        c.insets = new Insets(4, 0, 4, 8);

        heading("caseform.case");
        row("caseform.name", data.getName());
        // Zero columns leave the width to the layout, so the word-wrapped text follows the width
        // of the value column; three rows set its preferred height.
        JTextArea comment = new JTextArea(data.getComment(), 3, 0);
        comment.setEditable(false);
        // Not opaque, so the panel background shows through and the area looks like the other
        // value labels.
        comment.setOpaque(false);
        comment.setLineWrap(true);
        comment.setWrapStyleWord(true);
        add("caseform.comment", comment);

        ICalculationInformation calcInfo = data.getCalcInfo();
        if (calcInfo != null) {
            SimpleDateFormat format = WufiDateFormat.getSimpleDateFormat();
            // Both ends use the dates with offset and the same date format, joined by an en dash.
            row("caseform.period", format.format(calcInfo.getStartDateWithOffset()) + " \u2013 "
                    + format.format(calcInfo.getEndDateWithOffset()));
            row("caseform.climate", calcInfo.getWndName());
        }
        File file = data.getFile();
        row("caseform.file", file == null ? null : file.getAbsolutePath());

        ResultStatistic statistic = data.getResultStatistic();
        if (statistic != null) {
            // The larger top inset applies only to the statistic heading to set the section apart.
            // It must go back to 4 afterwards, or every following row would get the wide gap as
            // well.
            c.insets.top = 16;
            heading("caseform.statistic");
            c.insets.top = 4;
            if (statistic.computingDate() != null) {
                row("caseform.computingDate",
                        statistic.computingDate().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)));
            }
            Duration duration = statistic.computingDuration();
            // Shows whole minutes plus the remaining seconds; for example, 125 seconds gives 2 and
            // 5.
            row("caseform.computingDuration",
                    Translator.translate("caseform.duration", duration.toMinutes(), duration.toSecondsPart()));
            row("caseform.rainFailures", String.valueOf(statistic.rainFailures()));
            row("caseform.convergenceFailures", String.valueOf(statistic.convergenceFailures()));
            // No abort date means the calculation ran to its end.
            row("caseform.abortDate", statistic.abortDate() == null
                    ? Translator.translate("caseform.completed") : statistic.abortDate());

            scalar("caseform.waterContentStart", statistic.waterContentStart());
            scalar("caseform.waterContentEnd", statistic.waterContentEnd());
            scalar("caseform.waterContentMin", statistic.waterContentMin());
            scalar("caseform.waterContentMax", statistic.waterContentMax());
            scalar("caseform.moistureFluxLeft", statistic.moistureFluxLeft());
            scalar("caseform.moistureFluxLeftCap", statistic.moistureFluxLeftCap());
            scalar("caseform.moistureFluxLeftDiff", statistic.moistureFluxLeftDiff());
            scalar("caseform.moistureFluxRight", statistic.moistureFluxRight());
            scalar("caseform.moistureFluxRightCap", statistic.moistureFluxRightCap());
            scalar("caseform.moistureFluxRightDiff", statistic.moistureFluxRightDiff());
            scalar("caseform.moistureSource", statistic.moistureSource());
            scalar("caseform.moistureSourceClipped", statistic.moistureSourceClipped());
            scalar("caseform.balance1", statistic.balance1());
            scalar("caseform.heatFluxLeft", statistic.heatFluxLeft());
            scalar("caseform.heatFluxRight", statistic.heatFluxRight());
            scalar("caseform.heatSource", statistic.heatSource());
            scalar("caseform.balance2", statistic.balance2());
        }

        // The spacer in the last row takes all vertical weight and pushes the rows to the top.
        c.gridy++;
        c.gridx = 0;
        c.weighty = 1.0;
        root.add(new JPanel(), c);
    }

    public JComponent getRoot() {
        return scrollPane;
    }

    private void heading(String key) {
        // The heading spans both columns with no horizontal weight. gridwidth goes back to 1
        // afterwards so that later rows split into a label cell and a value cell.
        JLabel label = new JTranslatedLabel(key);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        c.gridx = 0;
        c.gridwidth = 2;
        c.weightx = 0;
        root.add(label, c);
        c.gridwidth = 1;
        c.gridy++;
    }

    private void row(String key, String value) {
        // A missing value still gives its row, with an empty label.
        add(key, new JLabel(value == null ? "" : value));
    }

    /**
     * Scalars missing from the file leave out their row.
     */
    private void scalar(String key, ScalarType value) {
        if (value != null) {
            row(key, value.getData());
        }
    }

    private void add(String key, JComponent value) {
        c.gridx = 0;
        c.weightx = 0;
        // Only the value column takes extra width. The NORTHWEST anchor keeps a label at the top
        // of a taller value such as the comment area, and the anchor stays set for the spacer too.
        c.anchor = GridBagConstraints.NORTHWEST;
        root.add(new JTranslatedLabel.Colon(key), c);
        c.gridx = 1;
        c.weightx = 1.0;
        root.add(value, c);
        c.gridy++;
    }
}
