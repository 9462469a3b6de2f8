package de.syvalio.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Reorders the rows of a list by drag and drop inside the list (drop mode
 * {@link javax.swing.DropMode#INSERT}).
 *
 * @param <E> the type of the elements
 */
public final class ReorderDropHandler<E> extends TransferHandler {

    private static final long serialVersionUID = -2416542418735938166L;

    private final JList<E> list;

    /**
     * The rows being dragged, or <code>null</code> when no drag from the list is going on.
     */
    private int[] dragged;

    private ReorderDropHandler(final JList<E> list) {
        this.list = list;
    }

    /**
     * @param list the list whose model is a {@link DefaultListModel}
     * @param <E>  the type of the elements
     * @return a handler that moves the dragged rows to where they are dropped
     */
    public static <E> TransferHandler create(final SwappableList<E> list) {
        return new ReorderDropHandler<>(list);
    }

    @Override
    public int getSourceActions(final JComponent c) {
        return MOVE;
    }

    @Override
    protected Transferable createTransferable(final JComponent c) {
        dragged = list.getSelectedIndices();
        return new StringSelection(list.getSelectedValuesList().toString());
    }

    @Override
    protected void exportDone(final JComponent source, final Transferable data, final int action) {
        dragged = null;
    }

    @Override
    public boolean canImport(final TransferSupport support) {
        return support.isDrop() && support.getComponent() == list && dragged != null && dragged.length > 0
                && support.isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    @Override
    public boolean importData(final TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        final DefaultListModel<E> model = (DefaultListModel<E>) list.getModel();
        int index = ((JList.DropLocation) support.getDropLocation()).getIndex();
        final List<E> elements = new ArrayList<>(dragged.length);
        for (final int i : dragged) {
            elements.add(model.get(i));
        }
        // Removed from the last one, so the indices still to remove stay right.
        for (int k = dragged.length - 1; k >= 0; k--) {
            model.remove(dragged[k]);
            if (dragged[k] < index) {
                index--;
            }
        }
        for (int k = 0; k < elements.size(); k++) {
            model.add(index + k, elements.get(k));
        }
        list.setSelectionInterval(index, index + elements.size() - 1);
        return true;
    }
}
