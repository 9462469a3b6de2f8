/*
 * Shows a Swing frame where the user picks exportable elements from a tree, gives each a text
 * value in a two-column table, chooses a .w2t file and passes both to a TemplateCreateDk
 * controller. The frame observes that controller: display builds a fresh table model and shows the
 * frame, hide hides it, and withoutexport runs a save dialog and creates a template with no export
 * map. Tree selections are stored in the controller, and the add and remove buttons read them back
 * from it. The file and save buttons turn the name into a .w2t name in the same way before
 * createTemplate is called.
 */
package de.syvalio.graph.main.gui.templatecreate.pr;

import de.syvalio.graph.gui.RXTable;
import de.syvalio.graph.main.gui.main.pr.MainPR;
import de.syvalio.graph.main.gui.templatecreate.dk.TemplateCreateDk;
import de.syvalio.graph.main.gui.templatecreate.dk.TemplateCreateMessages;
import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.main.util.guiutil.filefilter.TemplateFiles;
import de.syvalio.graph.main.util.guiutil.tree.ElementTree;
import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.translation.Translator;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;

/**
 * Dialog, to create a new template.
 *
 */
public class TemplateCreatePr extends JFrame implements Observer {

    private static final long serialVersionUID = -4527615820959189130L;
    private final JButton badd;
    private final JButton bremove;
    private final JButton bhelp;
    private final JTable texports;
    private final JTextField tffile;
    private final JButton bfile;
    private final JButton bsave;
    private final JButton bcancel;
    private final ElementTree tree;
    private final TemplateCreateDk dk;
    /**
     * Holds the frame so the anonymous listener classes below can pass it as the dialog parent,
     * because inside those classes this refers to the listener.
     */
    private final JFrame jf = this;
    /**
     * Stays null until a display message arrives; the add, remove and save actions use it, so they
     * depend on display having come first.
     */
    private ExportTableModel model;

    public TemplateCreatePr(final TemplateCreateDk dk) throws HeadlessException {
        super();
        GuiUtil.setIconImage(this);
        this.dk = dk;
        // Registering here is what lets update receive the controller's display, hide and
        // withoutexport messages.
        dk.addObserver(this);
        tree = new ElementTree(MainPR.USER_TREE_MODEL, "trVorlagenTemplates_pre:sec:templatesSave");
        tree.addTreeSelectionListener(new TreeListener());
        badd = new JTranslatedButton("button.add");
        badd.addActionListener(e -> {
            // Reads the selection the TreeListener stored in the controller; addExport ignores an
            // element already listed, so pressing add twice still leaves one row with an empty
            // value.
            if (dk.getSelection() != null)
                model.addExport(dk.getSelection(), "");
        });
        bremove = new JTranslatedButton("button.remove");
        bremove.addActionListener(e -> {
            // Does nothing when nothing is selected or the selected element is not in the table.
            if (dk.getSelection() != null)
                model.removeExport(dk.getSelection());
        });
        final RXTable rxTable = new RXTable();
        rxTable.selectAllOnTyping(true);
        texports = rxTable;
        tffile = new JTextField();
        bfile = new JButton(Translator.translate("maingraphic.file"));
        bfile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Whatever the text field holds is preselected in the chooser on each pass of the
                // loop.
                File saveFile = new File(tffile.getText());
                String fileName;
                JFileChooser jfc = GuiUtil.getFileChooser(dk.getDir());
                jfc.setFileFilter(new TemplateFiles());
                do {
                    jfc.setSelectedFile(saveFile);
                    int returnVal = jfc.showSaveDialog(jf);
                    if (returnVal != JFileChooser.APPROVE_OPTION)
                        return;
                    fileName = jfc.getSelectedFile().getAbsolutePath().trim();
                    // Normalizes the extension: "plan.xml" becomes "plan.w2t", "plan" becomes
                    // "plan.w2t", and "plan.w2t" is kept.
                    if (!fileName.endsWith(".w2t")) {
                        if (fileName.endsWith(".xml")) {
                            fileName = fileName.substring(0, fileName.length() - 4) + ".w2t";
                        } else {
                            fileName += ".w2t";
                        }
                    }
                }
                while (fileName.lastIndexOf(File.separator) + 5 >= fileName.length());
                tffile.setText(fileName);
                // Stores the chosen folder in the controller, so the next chooser opens there and
                // the save button can place a bare file name in it.
                dk.setDir(jfc.getSelectedFile().getParentFile());
            }
        });
        bsave = new JButton(Translator.translate("button.save"));
        bsave.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String fileName = tffile.getText().trim();
                // A blank or whitespace-only name is empty after trim, so the user is told no file
                // was chosen and nothing is written.
                if (fileName != null && fileName.isEmpty()) {
                    JOptionPane.showMessageDialog(jf, Translator.translate("templatecreate.file.notselected"));
                    return;
                }
                // A name without a separator is placed in the controller's directory: "a" with
                // directory "/home/x" becomes "/home/x/a", and then "/home/x/a.w2t" below.
                if (!fileName.contains(File.separator)) {
                    fileName = dk.getDir() + File.separator + fileName;
                }
                if (!fileName.endsWith(".w2t")) {
                    if (fileName.endsWith(".xml")) {
                        fileName = fileName.substring(0, fileName.length() - 4) + ".w2t";
                    } else {
                        fileName += ".w2t";
                    }
                }
                // Writes the normalized path back into the field, so the user sees the file that
                // is actually targeted.
                tffile.setText(fileName);
                File saveFile = new File(fileName);
                if (saveFile.exists()) {
                    int returnVal = GuiUtil.showOverwriteDialog(jf);
                    // Only Yes in the overwrite dialog goes on to write; every other result
                    // leaves without creating the template.
                    if (returnVal != JOptionPane.YES_OPTION)
                        return;
                }
                // Sizing at rows * 4 / 3 lets the map hold every row under the default 0.75 load
                // factor without resizing; 6 rows give capacity 8 and threshold 6.
                Map<Object, String> exports = new HashMap<>(model.getRowCount() * 4 / 3);
                for (int i = 0; i < model.getRowCount(); i++) {
                    // Column 0 holds the selected element and column 1 the user's text; because
                    // addExport rejects equal elements, no key overwrites another here.
                    Object o = model.getValueAt(i, 0);
                    String s = (String) model.getValueAt(i, 1);
                    exports.put(o, s);

                }
                dk.createTemplate(fileName, exports);
            }

        });
        bcancel = new JButton(Translator.translate("button.cancel"));
        bcancel.addActionListener(e -> dk.cancel());
        bhelp = new JButton(Translator.translate("maingraphic.help"));
        // Must run after every component above has been created, because the layout method adds
        // them to the panel.
        setLayoutAndComponents();
        JHelpAction.setHelpIdforComponent(this, "trVorlagenTemplates_pre:sec:templatesSave");
        bhelp.addActionListener(e -> JHelpAction.showHelp("trVorlagenTemplates_pre:sec:templatesSave"));
    }

    /**
     * Private method, which sets the layout and add the components.
     */
    private void setLayoutAndComponents() {
        // The tree fills two rows and two columns on the left with add and remove below it; on the
        // right the table takes all extra height (weighty 1), the file field takes all extra width
        // (weightx 1), and the help, cancel and save buttons sit trailing in the bottom row.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel pmain = new JPanel();
        pmain.setLayout(gridbag);
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(3, 3, 3, 3);

        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 2;
        c.gridwidth = 2;
        c.weightx = 0;
        c.weighty = 0;
        pmain.add(tree, c);

        c.gridx = 0;
        c.gridy = 2;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        pmain.add(badd, c);

        c.gridx = 1;
        c.gridy = 2;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        pmain.add(bremove, c);

        c.gridx = 2;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 3;
        c.weightx = 0;
        c.weighty = 1;
        pmain.add(new JScrollPane(texports), c);

        c.gridx = 2;
        c.gridy = 1;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.weightx = 1;
        c.weighty = 0;
        pmain.add(tffile, c);

        c.gridx = 4;
        c.gridy = 1;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        pmain.add(bfile, c);

        c.gridx = 2;
        c.gridy = 2;
        c.gridheight = 1;
        c.gridwidth = 3;
        c.weightx = 0;
        c.weighty = 0;
        JPanel jp = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        jp.add(bhelp);
        jp.add(bcancel);
        jp.add(bsave);
        pmain.add(jp, c);

        getContentPane().add(pmain);
        // Set before pack, so pack sizes the frame to 800 by 600.
        setPreferredSize(new Dimension(800, 600));
        setTitle(Translator.translate("templatecreate.title"));
        pack();
    }

    @Override
    public void update(Observable o, Object arg) {
        // The cast assumes every notification carries a TemplateCreateMessages; any other argument
        // throws ClassCastException, and a null one makes the switch throw NullPointerException.
        TemplateCreateMessages m = (TemplateCreateMessages) arg;
        switch (m) {
            case display:
                // A new model for each display drops the rows of any earlier session.
                model = new ExportTableModel();
                texports.setModel(model);
                setVisible(true);
                break;
            case hide:
                setVisible(false);
                break;
            case withoutexport: {
                String fileName;
                File saveFile = null;
                int returnVal;
                JFileChooser jfc = GuiUtil.getFileChooser(dk.getDir());
                jfc.setFileFilter(new TemplateFiles());
                // The first pass preselects no file; later passes preselect the previously chosen
                // name.
                do {
                    if (saveFile != null) {
                        jfc.setSelectedFile(saveFile);
                    }
                    returnVal = jfc.showSaveDialog(jf);
                    if (returnVal != JFileChooser.APPROVE_OPTION)
                        return;
                    fileName = jfc.getSelectedFile().getAbsolutePath();
                    if (!fileName.endsWith(".w2t")) {
                        if (fileName.endsWith(".xml")) {
                            fileName = fileName.substring(0, fileName.length() - 4) + ".w2t";
                        } else {
                            fileName += ".w2t";
                        }
                    }
                    saveFile = new File(fileName);
                    if (saveFile.exists()) {
                        returnVal = GuiUtil.showOverwriteDialog(jf);
                        // Cancel or close in the overwrite dialog leaves without creating
                        // anything, while No sets returnVal to NO_OPTION so the loop asks again.
                        if (GuiUtil.isCancelOrClose(returnVal)) {
                            return;
                        }
                    }

                } while (returnVal == JOptionPane.NO_OPTION);
                dk.setDir(jfc.getSelectedFile().getParentFile());
                // Passes null in place of an export map, unlike the save button, which always
                // passes a map even when the table is empty.
                dk.createTemplate(fileName, null);
            }
            break;
        }
    }

    /**
     * Keeps elements and their texts in two parallel lists that always have the same length and
     * matching indexes; addExport and removeExport change both together and then notify listeners.
     */
    private static class ExportTableModel implements TableModel {

        private final List<Object> key;
        private final List<String> value;
        private final Collection<TableModelListener> listener;

        public ExportTableModel() {
            key = new ArrayList<>();
            value = new ArrayList<>();
            // A ConcurrentLinkedQueue lets fireTableEvent keep iterating even if a listener adds
            // or removes listeners during the callback.
            listener = new ConcurrentLinkedQueue<>();
        }

        @Override
        public int getRowCount() {
            return key.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int columnIndex) {
            if (columnIndex == 0) {
                return Translator.translate("export.title");
            } else {
                return Translator.translate("templatecreate.table.column1");
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the text column can be edited from the table; the element column is filled only
            // through addExport.
            if (columnIndex == 1) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return key.get(rowIndex);
            } else {
                return value.get(rowIndex);
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                key.set(rowIndex, aValue);
            } else {
                // Stores the edited text; the cast requires the value given for column 1 to be a
                // String.
                value.set(rowIndex, (String) aValue);
            }
        }

        @Override
        public void addTableModelListener(TableModelListener l) {
            listener.add(l);
        }

        @Override
        public void removeTableModelListener(TableModelListener l) {
            listener.remove(l);
        }

        /**
         * Each listener gets an event built from the source alone, which reports that all rows may
         * have changed, so the table redraws every row.
         */
        private void fireTableEvent() {
            for (TableModelListener tableModelListener : listener) {
                tableModelListener.tableChanged(new TableModelEvent(this));
            }
        }

        public void addExport(Object o, String value) {
            // The check uses equals, so an element equal to one already listed is not added again.
            if (!key.contains(o)) {
                key.add(o);
                this.value.add(value);
                fireTableEvent();
            }
        }

        public void removeExport(Object o) {
            // indexOf returns -1 for an element that is not listed, which makes the removal a
            // no-op.
            int index = key.indexOf(o);
            if (index > -1) {
                key.remove(index);
                value.remove(index);
                fireTableEvent();
            }
        }

    }

    /**
     * Pushes each new lead selection path into the controller and enables the add button only when
     * the controller reports that selection as exportable; the remove button's state is left
     * unchanged.
     */
    private class TreeListener implements TreeSelectionListener {

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            dk.setSelection(e.getNewLeadSelectionPath());
            badd.setEnabled(dk.isExportable());
        }

    }

}
