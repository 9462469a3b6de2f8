package de.syvalio.graph.main.util.guiutil.tree;

import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Paths and neighbours of elements in an {@link ElementTree}.
 */
public final class TreeUtils {

	private TreeUtils() {
	}

	/**
	 * The path from the root of the tree down to the node.
	 */
	public static TreePath getPath(TreeNode node) {
		Deque<Object> nodes = new ArrayDeque<>();
		for (TreeNode n = node; n != null; n = n.getParent()) {
			nodes.addFirst(n);
		}
		return new TreePath(nodes.toArray());
	}

	/**
	 * The path to select once the element is removed: the next sibling, else the previous one,
	 * else the parent; null if the element is not in a tree. Call it before the removal.
	 */
	public static TreePath getNextSelection(Expandable expandable) {
		ITreeElement element = expandable.getTreeElement();
		TreeNode parent = element == null ? null : element.getParent();
		if (parent == null) {
			return null;
		}
		int index = parent.getIndex(element);
		if (index + 1 < parent.getChildCount()) {
			return getPath(parent.getChildAt(index + 1));
		} else if (index > 0) {
			return getPath(parent.getChildAt(index - 1));
		}
		return getPath(parent);
	}

	/**
	 * The element above in the tree; null below the root.
	 */
	public static Expandable getParent(Expandable expandable) {
		ITreeElement element = expandable.getTreeElement();
		TreeNode parent = element == null ? null : element.getParent();
		if (parent instanceof ITreeElement) {
			return ((ITreeElement) parent).getDefaultValue();
		}
		return null;
	}

	/**
	 * The element at the end of the path; null for the root or no path.
	 */
	public static Expandable getExpandable(TreePath path) {
		if (path != null && path.getLastPathComponent() instanceof ITreeElement) {
			return ((ITreeElement) path.getLastPathComponent()).getDefaultValue();
		}
		return null;
	}
}
