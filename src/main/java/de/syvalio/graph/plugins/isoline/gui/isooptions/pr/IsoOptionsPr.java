/*
 * Shows a table of level values and colors for an IsoOptionsDk model, with buttons for applying,
 * confirming, cancelling, spreading the colors and spacing the levels evenly. Apply and OK copy
 * the table's values into the model, which passes them to the collection; OK and Cancel then ask
 * the model to broadcast EXIT. The two generator buttons change only the model, which answers with
 * DATACHANGED, and the panel replaces its table model with one built from the model's new values.
 */
package de.syvalio.graph.plugins.isoline.gui.isooptions.pr;

import de.syvalio.graph.gui.RXTable;
import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.editors.ColorCellEditor;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.renderer.ColorCellRenderer;
import de.syvalio.graph.plugins.isoline.gui.isooptions.dk.IsoOptionsDk;
import de.syvalio.graph.plugins.isoline.gui.isooptions.dk.IsoOptionsMessages;
import de.syvalio.graph.plugins.isoline.gui.isooptions.util.IsoOptionsTableModel;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.gui.IconFontSwing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableCellEditor;

import jiconfont.icons.FontAwesome;

public class IsoOptionsPr extends JPanel implements Observer {

    private static final long serialVersionUID = 4097987061820079311L;
    private final IsoOptionsDk dk;
    private final JTable table;
    /**
     * Not final because update replaces it; the button lambdas read this field when clicked, so
     * they always use the current table model.
     */
    private IsoOptionsTableModel model;

    public IsoOptionsPr(IsoOptionsDk dk) {
        this.dk = dk;
        this.setLayout(new BorderLayout());
        dk.addObserver(this);
        model = new IsoOptionsTableModel(dk.getMin(), dk.getDx(), dk.getColors());
        RXTable rxTable = new RXTable(model);
        rxTable.selectAllOnTyping(true);
        table = rxTable;
        // Color cells get a color editor and renderer; the other columns use the table's defaults.
        table.setDefaultEditor(Color.class, new ColorCellEditor());
        table.setDefaultRenderer(Color.class, new ColorCellRenderer(false));
        JScrollPane sp = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.add(sp, BorderLayout.CENTER);

        JButton okayButton = new JTranslatedButton("button.ok");
        okayButton.addActionListener(e -> {
            // Stops an open cell editor so its value is committed to the table model before the
            // model's values are read; otherwise the edit in progress would be lost.
            TableCellEditor editor = table.getCellEditor();
            if (editor != null) {
                editor.stopCellEditing();
            }
            // Level values are pushed before colors, and exit runs last, so the dialog closes only
            // after both writes.
            dk.setDx(model.getDx());
            dk.setColors(model.getColors());
            dk.exit();
        });

        JButton cancelButton = new JTranslatedButton("button.cancel");
        // Cancel writes nothing, so table edits and any generated values held by the model never
        // reach the collection.
        cancelButton.addActionListener(e -> dk.exit());
        JButton applyButton = new JTranslatedButton("button.apply");
        // Apply does the same writes as OK but leaves the dialog open.
        applyButton.addActionListener(e -> {
            TableCellEditor editor = table.getCellEditor();
            if (editor != null) {
                editor.stopCellEditing();
            }
            dk.setDx(model.getDx());
            dk.setColors(model.getColors());
        });
        Action helpAction = JHelpAction.getShowIDInstance(Translator.translate("maingraphic.help"), "trHauptfensterMainWindow_pre:sec:isolineFunctions");
        JButton helpButton = new JButton(helpAction);

        JButton linearButton = new JTranslatedButton("isooptions.linearcolors", IconFontSwing.createIcon(FontAwesome.LONG_ARROW_DOWN));
        linearButton.addActionListener(e -> {
            TableCellEditor editor = table.getCellEditor();
            if (editor != null) {
                editor.stopCellEditing();
            }
            // Reads the colors from the table, so unsaved color edits in the first and last rows
            // decide the gradient.
            dk.linearColors(model.getColors());
        });
        final JButton constantDxButton = new JTranslatedButton("isooptions.constantdx", IconFontSwing.createIcon(FontAwesome.BARS));
        constantDxButton.addActionListener(e -> {
            String lower;
            boolean cont = false;
            // Yes asks for a lower bound, No uses the data minimum, and Cancel or closing the
            // question aborts. If the lower-bound input is cancelled, lower is null and the data
            // minimum is used.
            int result = JOptionPane.showConfirmDialog(null, Translator.translate("isooptions.dlbfcdq"));
            switch (result) {
                case JOptionPane.YES_OPTION:
                    lower = JOptionPane.showInputDialog(null, Translator.translate("isooptions.dnlbfcd"), Translator.translate("isooptions.nlb"), JOptionPane.WARNING_MESSAGE);
                    cont = true;
                    break;
                case JOptionPane.NO_OPTION:
                    cont = true;
                    lower = null;
                    break;
                default:
                    lower = null;
            }
            if (cont) {
                // A cancelled step input skips the update; a step of "0" asks the model to
                // regenerate the full range.
                String s = JOptionPane.showInputDialog(null, Translator.translate("isooptions.ndx"), Translator.translate("isooptions.ddx"), JOptionPane.WARNING_MESSAGE);
                if (s != null) {
                    // The table is rebuilt from the model afterwards, so any table edits that have
                    // not been applied are replaced.
                    dk.setConstantDx(s, lower);
                }

            }

        });
        JPanel bottom = new JPanel();
        // Two rows: the generator buttons above and the dialog buttons below, both right-aligned.
        bottom.setLayout(new GridLayout(2, 1));
        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(helpButton);
        buttons.add(applyButton);
        buttons.add(cancelButton);
        buttons.add(okayButton);
        JPanel tmp = new JPanel();
        tmp.setLayout(new FlowLayout(FlowLayout.TRAILING));
        tmp.add(constantDxButton);
        tmp.add(linearButton);
        bottom.add(tmp);
        bottom.add(buttons);
        this.add(bottom, BorderLayout.PAGE_END);
        JHelpAction.setHelpIdforComponent(this, "trHauptfensterMainWindow_pre:sec:isolineFunctions");
    }

    @Override
    public void update(Observable o, Object arg) {
        switch ((IsoOptionsMessages) arg) {
            case DATACHANGED:
                // Builds a new table model instead of editing the old one; the lambdas pick it up
                // through the field. EXIT is ignored here.
                model = new IsoOptionsTableModel(dk.getMin(), dk.getDx(), dk.getColors());
                table.setModel(model);
                break;
        }

    }
}
