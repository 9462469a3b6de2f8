/*
 * Adds optional select-all-on-edit behaviour to a Swing JTable: when a cell editor starts, its
 * whole text can be selected, chosen separately for editing started by a mouse click, by an action
 * event (the F2 key) or by typing. The three flags are set through the selectAllOn methods.
 * editCellAt lets JTable start the editor first, then selectAll looks at the starting event and
 * selects the text only if the editor is a text component. A static helper puts the columns of any
 * JTable into a given order by identifier.
 */
package de.syvalio.graph.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extended Table with some support to select text in a cell during editing.
 */
public class RXTable extends JTable {
    private static final Logger logger = LoggerFactory.getLogger(RXTable.class);

    private static final long serialVersionUID = 867508876665274237L;

    /**
     * All three flags start false, so a plain RXTable edits like a normal JTable until one of the
     * selectAllOn methods is called.
     */
    private boolean selectAllForMouseEvent = false;
    private boolean selectAllForActionEvent = false;
    private boolean selectAllForKeyEvent = false;

    public RXTable() {
        // Passing null models lets JTable create its own default table, column and selection
        // models.
        this(null, null, null);
    }

    public RXTable(TableModel dm) {
        this(dm, null, null);
    }

    public RXTable(TableModel dm, TableColumnModel cm) {
        this(dm, cm, null);
    }

    public RXTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
    }

    public RXTable(int numRows, int numColumns) {
        this(new DefaultTableModel(numRows, numColumns));
    }

    public RXTable(Vector rowData, Vector columnNames) {
        this(new DefaultTableModel(rowData, columnNames));
    }

    public RXTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        // Editing has to start before selecting, because getEditorComponent only returns the new
        // editor once super.editCellAt has installed it. The JTable result is returned unchanged,
        // even if no text gets selected.
        boolean result = super.editCellAt(row, column, e);
        if (selectAllForMouseEvent || selectAllForActionEvent || selectAllForKeyEvent) {
            selectAll(e);
        }
        return result;
    }

    private void selectAll(EventObject e) {
        final Component editor = getEditorComponent();
        // Non-text editors, such as check boxes, and the case where no editor was installed, are
        // left untouched.
        if (!(editor instanceof JTextComponent)) {
            return;
        }

        JTextComponent textComponent = (JTextComponent) editor;

        // A null event comes from programmatic editing, such as the two-argument editCellAt. It
        // selects everything whenever any flag is set.
        if (null == e) {
            textComponent.selectAll();
            return;
        }

        if ((e instanceof KeyEvent) && selectAllForKeyEvent) {
            textComponent.selectAll();
        }

        // typing in text field
        if ((e instanceof KeyEvent) && selectAllForKeyEvent) {
            ((JTextComponent) editor).selectAll();
            return;
        }

        // Keyboard-started editing through the table's edit action, such as F2, arrives as an
        // ActionEvent.
        if ((e instanceof ActionEvent) && selectAllForActionEvent) {
            textComponent.selectAll();
            return;
        }

        // mouse click in text field
        if ((e instanceof MouseEvent) && selectAllForMouseEvent) {
            // The click that opens the editor is then passed on to it and places the caret, which
            // would clear an immediate selection. Deferring with invokeLater selects after that
            // has happened.
            SwingUtilities.invokeLater(() -> textComponent.selectAll());
        }
    }

    /**
     * Sets or clears all three triggers at once.
     */
    public void selectAllOnEdit(boolean isSelectAllForEdit) {
        selectAllOnClicking(isSelectAllForEdit);
        selectAllOnF2(isSelectAllForEdit);
        selectAllOnTyping(isSelectAllForEdit);
    }

    public void selectAllOnClicking(boolean isSelectAllForMouseEvent) {
        this.selectAllForMouseEvent = isSelectAllForMouseEvent;
    }

    public void selectAllOnF2(boolean isSelectAllForActionEvent) {
        this.selectAllForActionEvent = isSelectAllForActionEvent;
    }

    public void selectAllOnTyping(boolean isSelectAllForKeyEvent) {
        this.selectAllForKeyEvent = isSelectAllForKeyEvent;
    }

    /**
     * Columns are matched by identifier, in the view order of the column model. Each listed name
     * is moved to its position in the list, so names placed earlier are not disturbed by later
     * moves. For example, A,B,C with names C,A becomes C,A,B, and unlisted columns keep their
     * order after the listed ones. An unknown name makes getColumnIndex throw; the error is logged
     * and the loop goes on with the next name.
     */
    public static void reorderColumns(JTable table, Object... columnNames) {
        TableColumnModel model = table.getColumnModel();
        for (int newIndex = 0; newIndex < columnNames.length; newIndex++) {
            try {
                Object columnName = columnNames[newIndex];
                int index = model.getColumnIndex(columnName);
                model.moveColumn(index, newIndex);
            } catch (IllegalArgumentException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }
}
