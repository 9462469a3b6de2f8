/*
 * Keeps the ordered list of iso-line collections in step with their nodes in the user tree that
 * TreeManager maintains. Creating, loading, replacing and removing a collection update both the
 * list and the tree, so the list gives the save order and the tree gives the display. The tree
 * filter passed to the superclass admits only IIsoLineCollection nodes, which is why copy builds a
 * fresh collection for them and returns other nodes unchanged. Copies and moves made through the
 * tree set projectChanged.
 */
package de.syvalio.graph.plugins.isoline.core.isoline.uc;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.dt.primitives.Selection;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.gui.main.pr.MainPR;
import de.syvalio.graph.plugins.chart.core.chart.Expandable;
import de.syvalio.graph.plugins.chart.core.chart.uc.TreeManager;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineManager;
import de.syvalio.graph.plugins.isoline.core.isoline.et.IsoLineCollection;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class IsoLineManager extends TreeManager implements IIsoLineManager {
	private final IExceptionHandler handler;
	/**
	 * Same objects as the collection nodes in the tree; its order is the order in which
	 * SaveableIsoLine writes them.
	 */
	private final List<IIsoLineCollection> lines = new ArrayList<>();
	
	public IsoLineManager(final IExceptionHandler handler) {
		// The predicate limits the nodes this manager handles in the user tree to iso-line
		// collections.
		super(MainPR.USER_TREE, (e) -> e instanceof IIsoLineCollection);
		this.handler = handler;
	}
	
	@Override
	public List<IIsoLineCollection> getIsoLines() {
		return this.lines;
	}
	
	/**
	 * creates (without inserting into the gui).
	 */
	private IIsoLineCollection createIsoLineInt(final IWufiData data, final Set<Selection> positions, final Map<String, Object> options) {
		return new IsoLineCollection(data, positions, options, this.handler);
	}
	
	@Override
	public IIsoLineCollection createIsoLine(final IWufiData data, final Set<Selection> positions, final Map<String, Object> options) {
		final IIsoLineCollection line = createIsoLineInt(data, positions, options);
		this.lines.add(line);
		addToParent(null, line);
		return line;
	}

	
	@Override
	public IIsoLineCollection replaceIsoLine(final IIsoLineCollection old, final IWufiData data, final Set<Selection> positions, final Map<String, Object> options) {
		final IIsoLineCollection line = createIsoLineInt(data, positions, options);
		// old must be in the list: indexOf would give -1 and add(-1, line) would throw. Removing
		// and inserting at the same index keeps the new collection at the old one's position, so
		// save order does not shift.
		final int index = this.lines.indexOf(old);
		this.lines.remove(old);
		this.lines.add(index, line);
		
		// The tree node is swapped as well, so the GUI shows the new collection where the old one
		// was.
		replace(old, line);
		return line;
	}
	
	@Override
	public IIsoLineCollection loadIsoLine(final IWufiData data, final Set<Selection> positions, final Map<String, Object> options, final Color[] colors, final float[] cval, final float[][] resultdata, final List<Map<String, Object>> lines, final float[] view) {
		final IIsoLineCollection line = new IsoLineCollection(data, positions, options, this.handler, colors, cval, resultdata, lines, view);
		this.lines.add(line);
		addToParent(null, line);
		return line;
	}
	
	@Override
	public IIsoLineCollection loadIsoLine(final IWufiData data, final Set<Selection> positions,
			final Map<String, Object> options, final Color[] colors, final float[] cval, final float[][] resultdata,
			final List<Map<String, Object>> lines, final @Nullable Float minvalue, final float[] view) {
			
			final IIsoLineCollection col = loadIsoLine(data, positions, options, colors, cval, resultdata, lines, view);
			
			// A null minvalue leaves whatever minimum the loaded collection already has.
			if(minvalue != null) {
				col.setMinValue(minvalue);
			}
			
			return col;
	}

	@Override
	public void removeLine(final IIsoLineCollection line) {
		this.lines.remove(line);
		removeFromParent(line);
	}

	@Override
	public void clear() {
		// The children are removed before the list is cleared, because the same list object is
		// passed in and would be empty after clear().
		removeAllChildren(this.lines);
		this.lines.clear();
	}

	@Override
	public IExceptionHandler getExceptionHandler() {
		return this.handler;
	}

	@Override
	protected Expandable copy(final Expandable expandable, final Expandable parentNew, final int index) {
		// Any copy through the tree marks the project as changed, even for nodes that are not
		// collections.
		this.projectChanged = true;
		if(expandable instanceof IIsoLineCollection) {
			final IIsoLineCollection line = (IIsoLineCollection) expandable;
			// Positions and options are copied into new sets and maps so that edits to the copy do
			// not reach the source; the data object itself is shared.
			final IIsoLineCollection copy = createIsoLineInt(line.getData(), new HashSet<>(line.getPositions()), new HashMap<>(line.getOptions()));
			this.lines.add(copy);
			insertIntoParent(parentNew, copy, index);
			return copy;
		}
		// Other node types come back unchanged and are not added to the list.
		return expandable;
	}

	@Override
	protected Expandable move(final Expandable expandable, final Expandable parentOld, final Expandable parentNew, final int index) {
		this.projectChanged = true;
		// Only the changed flag is set; the list order does not follow moves in the tree.
		return expandable;
	}
}
