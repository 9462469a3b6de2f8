package de.syvalio.graph.main.plugins;

import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.et.ChartTreeKey;

import java.awt.event.TextListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree node whose TreeNode defaults below all read getChildren(), so that list order is the order
 * the tree shows.
 */
public interface ITreeElement extends Expandable, MutableTreeNode {
    Expandable getDefaultValue();

    void setValue(ChartTreeKey key, Object value);

    Object getValue(ChartTreeKey key);

    @Override
    String toString();

    List<ITreeElement> getChildren();

    void addTextListener(TextListener textListener);

    boolean isHighlighted();

    void setHighlighted(boolean highlighted);

    void removeTextListener(TextListener textListener);

    @Override
    default TreeNode getChildAt(int i) {
        // Throws IndexOutOfBoundsException for i outside 0 to getChildCount()-1.
        return getChildren().get(i);
    }

    @Override
    default int getChildCount() {
        return getChildren().size();
    }

    /**
     * gibt den Index des gewünschten TreeNodes zurück
     *
     * @return index
     */
    @Override
    default int getIndex(TreeNode treeNode) {
        // Returns -1 when treeNode is not a child; the match goes through equals.
        final int indexOf = getChildren().indexOf(treeNode);
        return indexOf;
    }

    /**
     * Wenn das Element weitere Kindelemente hat oder erlaubt, dann wird der
     * Controller dieses darstellen.
     *
     * @return true, wenn ein Ast durch dieses Element dargestellt werden soll
     */
    @Override
    default boolean getAllowsChildren() {
        // Follows mayExpand, while isLeaf follows hasChild, so an expandable element without
        // children yet is both a leaf and allows children.
        return mayExpand();
    }

    @Override
    default boolean isLeaf() {
        return !hasChild();
    }

    @Override
    default Enumeration children() {
        return Collections.enumeration(getChildren());
    }
}
