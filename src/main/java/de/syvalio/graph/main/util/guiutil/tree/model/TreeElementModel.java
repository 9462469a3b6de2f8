package de.syvalio.graph.main.util.guiutil.tree.model;

import de.syvalio.graph.main.plugins.ITreeElement;

import java.awt.EventQueue;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model class that handles a tree structure of {@link ITreeElement} nodes.
 *
 */
public class TreeElementModel extends DefaultTreeModel implements TextListener {

	private static final long serialVersionUID = -1400813430362106351L;
	private static final Logger logger = LoggerFactory.getLogger(TreeElementModel.class);

	private List<Consumer<ITreeElement>> insertConsumer = new CopyOnWriteArrayList<>();
	private List<Consumer<ITreeElement>> removeConsumer = new CopyOnWriteArrayList<>();

	@SuppressWarnings("javadoc")
	public TreeElementModel(MutableTreeNode root) {
		super(root);
	}

	/**
	 * @param insertConsumer
	 *            the consumer that is called when a new child has been inserted
	 */
	public void addInsertConsumer(Consumer<ITreeElement> insertConsumer) {
		this.insertConsumer.add(insertConsumer);
	}
	/**
	 * @param removeConsumer
	 *            the consumer that is called when a child has been removed
	 */
	public void addRemoveConsumer(Consumer<ITreeElement> removeConsumer) {
		this.removeConsumer.add(removeConsumer);
	}

	/**
	 * Add the {@link ITreeElement} to the model.
	 * 
	 * @param newChild
	 */
	public void add(ITreeElement newChild) {
		add(newChild, (MutableTreeNode) root);
	}

	/**
	 * Add the {@link ITreeElement} at index <code>i</code> to the model.
	 * 
	 * @param newChild
	 * @param i
	 */
	public void insert(ITreeElement newChild, int i) {
		insertNodeInto(newChild, (MutableTreeNode) root, i);
	}

	/**
	 * Add the {@link ITreeElement} to the model, below the parent element
	 * 
	 * @param newChild
	 * @param parent
	 */
	public void add(ITreeElement newChild, MutableTreeNode parent) {
		int i;
		// If the child already sits under this parent, it is counted in the child count, so the
		// last position is one less than the count.
		if (newChild != null && newChild.getParent() == parent) {
			i = parent.getChildCount() - 1;
		} else {
			i = parent.getChildCount();
		}
		insertNodeInto(newChild, parent, i);
	}

	public void insertNodeInto(ITreeElement newChild, MutableTreeNode parent, int index) {

		// Must be called on the Swing event thread; any other caller gets an IllegalStateException
		// before the tree is touched.
		if (!EventQueue.isDispatchThread()) {
			throw new IllegalStateException("calling insert not from EDT");
		}
		if (getChildCount() == 0) {
			reload();
		}
		super.insertNodeInto(newChild, parent, index);
		if (newChild != null) {
			// Name changes on the element then reach textValueChanged and refresh its row;
			// removeNodeFromParent unregisters this again.
			newChild.addTextListener(this);
		}
		// Insert consumers run after the model event and are also called when newChild is null.
		insertConsumer.forEach(c -> c.accept(newChild));

	}
	
	@Override
	public boolean isLeaf(Object node) {
		if (node instanceof ITreeElement) {
			return !((ITreeElement) node).hasChild();
		} else {
			if (node instanceof TreeNode) {
				return super.isLeaf(node);
			} else {
				logger.error("node {} is not a TreeNode", node);
			}
		}
		// Values that are not tree nodes are logged and treated as non-leaves.
		return false;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {

		Object component = path.getLastPathComponent();
		// A String edit renames the element; any other value falls back to the default handling.
		if (component instanceof ITreeElement && newValue instanceof String) {
			((ITreeElement) component).setName((String) newValue);
		} else {
			super.valueForPathChanged(path, newValue);
		}
	}

	@Override
	public void textValueChanged(TextEvent e) {

		// The cast holds because this model only registers itself on ITreeElement instances.
		nodeChanged((ITreeElement) e.getSource());

	}
	
	public int getChildCount() {
		return getChildCount(root);
	}

	/**
	 * Remove all children from the tree
	 */
	public void removeAllChildren() {
		removeAllChildren(root);
	}

	private void removeAllChildren(TreeNode parent) {

		// Removes from the last index down, so the remaining indices stay valid during removal.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			Object child = getChild(parent, i);
			if (child instanceof ITreeElement) {
				removeNodeFromParent((ITreeElement) child);
			} else {
				removeNodeFromParent((MutableTreeNode) child);
			}
		}
	}

	/**
	 * Remove the {@link ITreeElement} from the model
	 * 
	 * @param node
	 */
	public void removeNodeFromParent(ITreeElement node) {
		// A node without a parent skips the model removal but still loses the listener and
		// notifies the remove consumers.
		if (node.getParent() != null) {
			super.removeNodeFromParent(node);
		}
		node.removeTextListener(this);
		removeConsumer.forEach(c -> c.accept(node));
		if (getChildCount() == 0) {
			reload();
		}
	}

	/**
	 * Rebuild the sub tree by <code>node</code>
	 * 
	 * @param node
	 * @param children
	 */
	public void reordered(ITreeElement node, Iterable<ITreeElement> children) {

		// Removes index 0 once per existing child, leaving the node empty.
		for (@SuppressWarnings("unused") ITreeElement element : node.getChildren()) {
			node.remove(0);
		}
		int i = 0;
		for (ITreeElement e : children) {
			node.insert(e, i++);
		}

		// Reported as a single structure change rather than one event per child.
		nodeStructureChanged(node);

	}

}
