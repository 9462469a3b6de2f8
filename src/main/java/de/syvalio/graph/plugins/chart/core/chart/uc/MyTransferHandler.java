/*
 * Handles drag and drop inside the user tree that MainPR holds, copying or moving tree elements
 * between positions. createTransferable wraps the selected node in a one-flavor Transferable,
 * canImport decides whether a drop target fits, and importData runs canImport again before acting.
 * importData hands the work to the TreeManager picked for the dragged element, or reorders
 * siblings itself through Swappable, and then selects and scrolls to the result. Managers come
 * from addTreeManager, each with a predicate; if none is registered, importData refuses every
 * drop. Dragging from the system tree offers copy only.
 */
package de.syvalio.graph.plugins.chart.core.chart.uc;

import de.syvalio.graph.main.gui.main.pr.MainPR;
import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.main.util.guiutil.tree.ElementTree;
import de.syvalio.graph.main.util.guiutil.tree.TreeUtils;
import de.syvalio.graph.main.util.guiutil.tree.model.TreeElementModel;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.IPage;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.gui.Swappable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TransferHandler for the user tree. This class is used to copy and move tree elements by drag and drop.
 */
public class MyTransferHandler extends TransferHandler
{
    private static final Logger logger = LoggerFactory.getLogger(MyTransferHandler.class);
    private final ElementTree tree = MainPR.USER_TREE;
    private final TreeElementModel treeModel = MainPR.USER_TREE_MODEL;
    /**
     * Path of the model root alone, used to test whether a drop path lies inside this model.
     */
    private final TreePath rootPath = new TreePath(treeModel.getRoot());
    /**
     * Kept in registration order, so if two predicates accept the same element, the manager
     * registered first handles it.
     */
    private final Map<TreeManager, Predicate<Expandable>> managerChooser = new LinkedHashMap<>();

    @Nullable
    private TreeManager getManager(Expandable expandable)
    {
        // Linear scan in registration order that stops at the first predicate accepting the
        // element; returns null when no predicate matches or no manager is registered.
        TreeManager manager = null;
        for (Map.Entry<TreeManager, Predicate<Expandable>> entry : managerChooser.entrySet())
        {
            if (entry.getValue().test(expandable))
            {
                manager = entry.getKey();
                break;
            }
        }
        return manager;
    }

    @Override
    public boolean canImport(TransferSupport support)
    {
        // Lets the tree paint the drop line or highlight while dragging.
        support.setShowDropLocation(true);

        // Check if the first data flavor is acceptable
        DataFlavor[] flavors = support.getDataFlavors();

        if (flavors.length == 0)
        {
            return false;
        }

        // Only the first offered flavor is checked, so a transfer that lists another flavor first
        // is refused.
        DataFlavor flavor = flavors[0];

        if (!support.isDataFlavorSupported(flavor))
        {
            return false;
        }

        if (support.isDrop())
        {
            // The cast assumes drops land on a JTree, whose drop location carries the target path
            // and child index.
            JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
            TreePath dropPath = dropLocation.getPath();

            // a drop without a path on the tree itself goes to the root
            if (dropPath == null && support.getComponent() == tree)
            {
                // Accepted here before the transferred data or any manager is examined.
                return true;
            }

            // isDescendant is also true for rootPath itself, so a drop on the root node passes
            // this check.
            if (dropPath == null || !rootPath.isDescendant(dropPath))
            {
                return false;
            }

            try
            {
                Transferable tr = support.getTransferable();
                // Any failure to read the data throws into the catch below and refuses the drop.
                Object o = tr.getTransferData(flavor);
                if (!(o instanceof ITreeElement))
                {
                    return false;
                }
                Expandable expandable = ((ITreeElement) o).getDefaultValue();

                TreeManager manager = getManager(expandable);
                if (manager == null)
                {
                    return false;
                }

                // The dragged element's current parent is used only for the chart-type comparison
                // below.
                Expandable parent = TreeUtils.getParent(expandable);
                Expandable drop = TreeUtils.getExpandable(dropPath);

                // Do not allow a drop on the very same location
                if (drop == expandable)
                {
                    return false;
                }

                // With no Expandable found for the target, the only drop accepted is a page or
                // isoline collection placed directly on the model root.
                if (drop == null)
                {
                    if ((expandable instanceof IPage || expandable instanceof IIsoLineCollection)
                            && Objects.equals(treeModel.getRoot(), dropPath.getLastPathComponent()))
                    {
                        return true;
                    }
                    return false;
                }

                // Between charts the level rule is skipped: the target chart must have the same
                // chart type as the chart the element currently sits in. Otherwise the target must
                // sit exactly one level above the element, for example level 2 for an element at
                // level 3.
                if (drop instanceof IChart && parent instanceof IChart)
                {
                    return ((IChart) drop).getChartType() == ((IChart) parent).getChartType();
                }

                // Do not allow a non-leaf to be copied to a level which is to far away
                return drop.getIntLevel() + 1 == expandable.getIntLevel();
            }
            catch (UnsupportedFlavorException | IOException e)
            {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean importData(TransferSupport support)
    {
        // importData can also be reached without a prior canImport, so the same rules are applied
        // again here.
        if (!canImport(support))
        {
            return false;
        }

        JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
        TreePath dropPath = dropLocation.getPath();

        // a drop without a path on the tree itself goes to the root
        if (dropPath == null && support.getComponent() == tree)
        {
            // Same rule as in canImport, so such a drop targets the root path.
            dropPath = rootPath;
        }

        Transferable transferable = support.getTransferable();

        ITreeElement te;
        try
        {
            // Reads with this handler's own flavor rather than the first offered flavor.
            te = (ITreeElement) transferable.getTransferData(TransferableITreeElement.TREE_ELEMENT_FLAVOR);
        }
        catch (IOException | UnsupportedFlavorException e)
        {
            return false;
        }

        // Assumes the model's nodes are DefaultMutableTreeNode instances.
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) dropPath.getLastPathComponent();
        Expandable drop = TreeUtils.getExpandable(dropPath);

        Expandable source = te.getDefaultValue();

        TreeManager manager = getManager(source);
        if (manager == null)
        {
            return false;
        }

        int childIndex = dropLocation.getChildIndex();

        // -1 means the drop landed on the node itself rather than between its children; the
        // element is then appended, for example at index 5 under a node with five children.
        if (childIndex == -1)
        {
            childIndex = treeModel.getChildCount(parentNode);
        }

        // Falls back to the dragged element so that something is selected when no copy or move
        // result replaces it.
        Expandable result = source;

        try
        {
            if (drop != null)
            {
                Expandable parent = TreeUtils.getParent(te);

                // Same parent means the element is only being reordered among its siblings.
                if (Objects.equals(parent, drop))
                {
                    if (support.getDropAction() == COPY)
                    {
                        result = manager.copy(source, drop, childIndex);
                    }
                    else if (support.getDropAction() == MOVE)
                    {
                        // The index is counted while the element is still in place, so a move
                        // further down shifts it by one: moving from index 1 to drop index 4 ends
                        // at index 3.
                        int previousIndex = treeModel.getIndexOfChild(parentNode, te);
                        if (childIndex > previousIndex)
                        {
                            childIndex--;
                        }

                        // Reordering is done by adjacent swaps on the parent. Moving from 1 to 3
                        // gives signum 1 and swaps (1,2) then (2,3); equal indices give signum 0
                        // and no swap. A parent that is not Swappable is left unchanged.
                        if (parent instanceof Swappable<?>)
                        {
                            @SuppressWarnings("unchecked")
                            Swappable<Integer> swappable = (Swappable<Integer>) parent;
                            int signum = (int) Math.signum(childIndex - previousIndex);
                            for (int i = previousIndex; i != childIndex; i += signum)
                            {
                                swappable.swap(i, i + signum);
                            }
                        }
                    }
                }
                else
                {
                    // When the target is not one level above the element, the sibling just before
                    // the insertion point becomes the new target.
                    if (drop.getIntLevel() + 1 != source.getIntLevel())
                    {
                        drop = ((ITreeElement) parentNode.getChildAt(childIndex - 1)).getDefaultValue();
                    }

                    if (support.getDropAction() == COPY)
                    {
                        result = manager.copy(source, drop, childIndex);
                    }
                    else if (support.getDropAction() == MOVE)
                    {
                        // The manager receives both the old parent and the new target so it can
                        // detach and reattach the element.
                        result = manager.move(source, parent, drop, childIndex);
                    }
                }
            }
            else if ((source instanceof IPage || source instanceof IIsoLineCollection)
                    && Objects.equals(treeModel.getRoot(), parentNode))
            {
                if (support.getDropAction() == COPY)
                {
                    result = manager.copy(source, drop, childIndex);
                }
                else if (support.getDropAction() == MOVE)
                {
                    // previousIndex is -1 when the node is not a child of the root, and then the
                    // index is not shifted.
                    int previousIndex = treeModel.getIndexOfChild(parentNode, te);
                    if (previousIndex >= 0 && childIndex > previousIndex)
                    {
                        childIndex--;
                    }
                    // After the manager's move, the node is moved in the model itself and
                    // selected, and the common selection step below is skipped. The insertion
                    // index is clamped to the model's getChildCount().
                    manager.move(source, drop, drop, childIndex);
                    treeModel.removeNodeFromParent(te);
                    treeModel.insertNodeInto(te, parentNode, Math.min(treeModel.getChildCount(), childIndex));
                    tree.setSelectionPath(TreeUtils.getPath(te));
                    return true;
                }
            }
            else
            {
                logger.warn("drop is null and the expandable {} is not under the root", source);
            }
        }
        catch (Exception e)
        {
            // Any failure is only logged; the method still goes on to the selection step and
            // returns true.
            logger.error(e.getMessage(), e);
        }

        // The selection ends on the parent path, extended by the result's tree element when both
        // exist.
        TreePath newPath = TreeUtils.getPath(parentNode);

        if (result != null && result.getTreeElement() != null && newPath != null)
        {
            newPath = newPath.pathByAddingChild(result.getTreeElement());
        }

        tree.setSelectionPath(newPath);
        tree.makeVisible(newPath);
        tree.scrollRectToVisible(tree.getPathBounds(newPath));

        return true;
    }

    @Override
    public int getSourceActions(JComponent c)
    {
        // Elements dragged from the system tree may only be copied there, never moved.
        if (Objects.equals(MainPR.SYSTEM_TREE, c))
        {
            return COPY;
        }
        return COPY_OR_MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c)
    {
        // Assumes the drag source is a JTree whose selected node is an ITreeElement.
        JTree tree = (JTree) c;
        TreePath tp = tree.getSelectionPath();
        if (tp != null)
        {
            ITreeElement element = (ITreeElement) tp.getLastPathComponent();
            return new MyTransferHandler.TransferableITreeElement(element);
        }
        // Returning null means there is no selection, so no drag starts.
        return null;
    }

    /**
     * Registering the same manager again replaces its predicate but keeps its original place in
     * the order.
     */
    public void addTreeManager(TreeManager treeManager, Predicate<Expandable> predicate)
    {
        managerChooser.put(treeManager, predicate);
    }

    private static class TransferableITreeElement implements Transferable
    {
        /**
         * Flavor whose representation class is ITreeElement; importData asks for the data with
         * this flavor.
         */
        static final DataFlavor TREE_ELEMENT_FLAVOR = new DataFlavor(ITreeElement.class, "ITree Element");
        DataFlavor[] flavors = {TREE_ELEMENT_FLAVOR};
        ITreeElement element;

        TransferableITreeElement(ITreeElement tp)
        {
            element = tp;
        }

        @Override
        public synchronized DataFlavor[] getTransferDataFlavors()
        {
            return flavors;
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            // Accepts any flavor whose representation class is exactly ITreeElement, not only
            // TREE_ELEMENT_FLAVOR.
            return flavor.getRepresentationClass() == ITreeElement.class;
        }

        @NotNull
        @Override
        public synchronized ITreeElement getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
        {
            if (isDataFlavorSupported(flavor))
            {
                // Returns the wrapped element itself, so the drop works on the very node that was
                // dragged.
                return element;
            }

            throw new UnsupportedFlavorException(flavor);
        }
    }
}
