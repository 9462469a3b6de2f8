/*
 * An action whose own trigger does nothing and that holds child actions to iterate over. The
 * supplier picks the backing collection, so a set drops equally named actions and a list keeps
 * them.
 */
package de.syvalio.util.gui;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Supplier;

import javax.swing.Action;

import org.jetbrains.annotations.NotNull;

public class IterableAction extends FunctionalActionBuilder.ConsumerAction implements Iterable<Action>
{
	private static final long serialVersionUID = 8744832891229481173L;

	private final Collection<Action> actions;

	IterableAction(Supplier<Collection<Action>> actions)
	{
		super(evt -> {
			// do nothing
		});
		this.actions = actions.get();
	}

	public boolean add(Action action)
	{
		// Returns false when a set already holds an action with the same name.
		return actions.add(action);
	}

	public boolean isEmpty()
	{
		return actions.isEmpty();
	}

	@Override
	@NotNull
	public Iterator<Action> iterator()
	{
		return actions.iterator();
	}
}
