package de.syvalio.gui;

import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * A list whose selected rows can be moved one place up or down.
 *
 * @param <E> the type of the elements
 */
public class SwappableList<E> extends JList<E> {

    private static final long serialVersionUID = 7741328410947562214L;

    /**
     * Whether the row at an index can move one place down.
     */
    public final Predicate<Integer> canIncrement = i -> i >= 0 && i < getModel().getSize() - 1;

    /**
     * Whether the row at an index can move one place up; -1 (no selection) cannot.
     */
    public final Predicate<Integer> canDecrement = i -> i > 0;

    /**
     * @param model the elements
     */
    public SwappableList(final DefaultListModel<E> model) {
        super(model);
    }

    /**
     * Moves the selected rows one place and keeps them selected. Nothing moves if one of them
     * would leave the list.
     *
     * @param step gives the new index of a row from its old one, e.g. <code>i -&gt; i + 1</code>
     */
    public void swap(final Function<Integer, Integer> step) {
        final int[] selected = getSelectedIndices();
        if (selected.length == 0) {
            return;
        }
        final DefaultListModel<E> model = (DefaultListModel<E>) getModel();
        final int[] moved = new int[selected.length];
        for (int k = 0; k < selected.length; k++) {
            moved[k] = step.apply(selected[k]);
            if (moved[k] < 0 || moved[k] >= model.getSize()) {
                return;
            }
        }
        // Rows moving down are moved from the last one, so none of them overtakes another.
        final boolean down = moved[0] > selected[0];
        for (int n = 0; n < selected.length; n++) {
            final int k = down ? selected.length - 1 - n : n;
            final E element = model.get(selected[k]);
            model.set(selected[k], model.get(moved[k]));
            model.set(moved[k], element);
        }
        setSelectedIndices(moved);
    }
}
