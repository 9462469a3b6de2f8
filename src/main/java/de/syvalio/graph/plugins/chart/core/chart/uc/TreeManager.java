package de.syvalio.graph.plugins.chart.core.chart.uc;

import de.syvalio.graph.main.gui.main.pr.MainPR;
import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.main.plugins.dt.SimpleTreeElement;
import de.syvalio.graph.main.util.guiutil.tree.ElementTree;
import de.syvalio.graph.main.util.guiutil.tree.model.TreeElementModel;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.ReorderListener;
import de.syvalio.graph.plugins.chart.core.chart.et.ChartTreeElement;
import de.syvalio.util.EdtUtilities;

import java.awt.event.TextListener;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.DropMode;
import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides basic functionality to manage a tree of {@link Expandable} elements.
 * It provides methods to add, move, copy and remove elements.
 *
 */
public abstract class TreeManager implements ReorderListener {

    private static final Logger logger = LoggerFactory.getLogger(TreeManager.class);

    // shared by the USER and SYSTEM tree
    private static final MyTransferHandler transferHandler = new MyTransferHandler();

    private final TreeElementModel treeModel;

    /**
     * Volatile because text listeners and tree operations set it, while hasProjectChanged may read
     * it without switching to the EDT.
     */
    protected volatile boolean projectChanged = false;

    static {
        // Runs once when the class loads; only the user tree also accepts drops on or between
        // nodes.
        MainPR.USER_TREE.setDragEnabled(true);
        MainPR.USER_TREE.setDropMode(DropMode.ON_OR_INSERT);
        MainPR.USER_TREE.setTransferHandler(transferHandler);

        MainPR.SYSTEM_TREE.setDragEnabled(true);
        MainPR.SYSTEM_TREE.setTransferHandler(transferHandler);
    }

    protected TreeManager(ElementTree tree, Predicate<Expandable> predicate) {
        this.treeModel = (TreeElementModel) tree.getModel();

        // Every instance registers with the shared handler; the predicate decides which elements
        // belong to this manager.
        transferHandler.addTreeManager(this, predicate);

        // The same listener instance is added and removed, so the removal matches; only elements
        // that pass the predicate get it, but removal is attempted on all.
        TextListener textListener = e -> projectChanged = true;
        treeModel.addInsertConsumer(element -> {
            if (predicate.test(element.getDefaultValue()))
                element.addTextListener(textListener);
        });
        treeModel.addRemoveConsumer(element -> element.removeTextListener(textListener));
    }

    /**
     * Copies the specified child into the new parent at the specified position.
     * Note that the {@code parent} may be {@code null} in case the tree itself is catching
     * the event or because the parent is the root.
     * The returned {@link Expandable} element should be the complete copy.
     *
     * @param child    the element to copy
     * @param toInsert the parent to insert into
     * @param row      the index to insert the copy at
     *
     * @return the copied element
     */
    protected abstract Expandable copy(Expandable child, Expandable toInsert, int row);

    /**
     * Moves the specified child from the old parent into the new parent at the specified position.
     * Note that the {@code oldParent} or {@code newParent} may be {@code null} in case
     * the tree itself is catching the event or because the parent is the root.
     * The returned {@link Expandable} element should be the child if it is already in
     * the correct position or a new object.
     *
     * @param child     the element to move
     * @param oldParent the old parent
     * @param newParent the new parent to insert into
     * @param row       the index to insert the child at
     *
     * @return the child if it's still in a valid position
     */
    protected abstract Expandable move(Expandable child, Expandable oldParent, Expandable newParent, int row);


    /**
     * Adds the specified child to the parent.
     *
     * @param parent the parent to add to
     * @param child  the child to add
     */
    protected void addToParent(Expandable parent, Expandable child) {
        // Deferred to the EDT when called elsewhere, so the element may not yet be in the tree
        // when this returns.
        EdtUtilities.invokeOnEdtOrLater(() -> {
            addToParent_edt(parent, child);
        });
    }

    private void addToParent_edt(Expandable parent, Expandable child) {
        projectChanged = true;
        if (parent == null) {
            treeModel.add(ChartTreeElement.from(child));
        } else {
            ITreeElement parentElement = ChartTreeElement.from(parent);
            treeModel.add(ChartTreeElement.from(child), parentElement);
        }
    }

    /**
     * Inserts the specified child at the specified row into the parent.
     *
     * @param parent the parent to insert into
     * @param child  the child to insert
     * @param row    the index to insert the child at
     */
    protected void insertIntoParent(Expandable parent, Expandable child, int row) {
        // Unlike addToParent, this changes the model on the calling thread.
        projectChanged = true;
        if (parent == null) {
            treeModel.insert(ChartTreeElement.from(child), row);
        } else {
            ITreeElement parentElement = ChartTreeElement.from(parent);
            treeModel.insertNodeInto(ChartTreeElement.from(child), parentElement, row);
        }
    }

    protected void replace(Expandable old, Expandable replacement) {
        projectChanged = true;
        ITreeElement oldElement = old.getTreeElement();
        TreeNode parent = oldElement.getParent();

        // The old element is first looked up among the root's children; -1 means it sits deeper,
        // so its own parent is searched instead.
        int index = treeModel.getIndexOfChild(treeModel.getRoot(), oldElement);
        if (index == -1)
            index = treeModel.getIndexOfChild(parent, oldElement);

        // Removed before inserting so the replacement takes the old element's index.
        treeModel.removeNodeFromParent(oldElement);

        treeModel.insertNodeInto(ChartTreeElement.from(replacement), (MutableTreeNode) parent, index);
    }

    /**
     * Removes the specified child from the parent.
     *
     * @param child the child to remove
     */
    protected void removeFromParent(Expandable child) {
        // The tree element is taken now, before the removal may be deferred to the EDT.
        ITreeElement childElement = child.getTreeElement();
        EdtUtilities.invokeOnEdtOrExecutor(() -> removeFromParent_edt(childElement), SwingUtilities::invokeLater);
    }

    private void removeFromParent_edt(ITreeElement childElement) {
        projectChanged = true;
        if (childElement != null) {
            try {
                treeModel.removeNodeFromParent(childElement);
            } catch (IllegalArgumentException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Removes all children
     */
    protected void removeAllChildren() {
        projectChanged = true;
        treeModel.removeAllChildren();
    }

    /**
     * Removes all the children specified from the tree.
     *
     * @param children the children to remove
     */
    protected void removeAllChildren(Collection<? extends Expandable> children) {
        children.forEach(this::removeFromParent);
    }

    /**
     * Swaps the specified elements by removing them from the parent and adding them again.
     *
     * @param a the element to swap
     * @param b the element to swap with
     */
    @Override
    public void swapped(Expandable a, Expandable b) {
        projectChanged = true;
        ITreeElement aElement = a.getTreeElement();

        TreeNode parent = aElement.getParent();

        ITreeElement bElement = b.getTreeElement();

        // Both elements must share one parent, since both indices are taken from it.
        if (!Objects.equals(parent, bElement.getParent()))
            throw new IllegalStateException("parent not the same");

        int indexA = treeModel.getIndexOfChild(parent, aElement);
        int indexB = treeModel.getIndexOfChild(parent, bElement);

        treeModel.removeNodeFromParent(aElement);
        treeModel.removeNodeFromParent(bElement);

        // The lower index is filled first so the higher one is still valid. Example: children [x,
        // b, y, a] with a at 3 and b at 1; after both removals [x, y], a goes to 1 giving [x, a,
        // y], then b to 3 giving [x, a, y, b].
        if (indexB < indexA) {
            treeModel.insertNodeInto(aElement, (MutableTreeNode) parent, indexB);
            treeModel.insertNodeInto(bElement, (MutableTreeNode) parent, indexA);
        } else {
            treeModel.insertNodeInto(bElement, (MutableTreeNode) parent, indexA);
            treeModel.insertNodeInto(aElement, (MutableTreeNode) parent, indexB);
        }
    }

    /**
     * Updates the tree to the current order of the children of the specified element.
     *
     * @param node the element whose children were reordered
     */
    @Override
    public void reordered(Expandable node) {
        projectChanged = true;
        // Children are collected in the node's current iteration order, which the model then takes
        // as the new order.
        List<ITreeElement> children = StreamSupport.stream(node.spliterator(), false)
                .map(SimpleTreeElement::from)
                .collect(Collectors.toList());

        treeModel.reordered(node.getTreeElement(), children);
    }

    public boolean hasProjectChanged() {
        return projectChanged;
    }

    public void resetProjectChanged() {
        // Reset on the EDT, after the tree changes queued there before it, which would otherwise
        // set the flag again.
        EdtUtilities.invokeOnEdtOrLater(() -> projectChanged = false);
    }
}
