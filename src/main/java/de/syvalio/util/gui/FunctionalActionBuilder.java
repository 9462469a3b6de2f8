/*
 * A fluent builder collects a display name, action command, help id, accelerator and icon, then
 * turns them into Swing actions, menus and menu items that run a given lambda when triggered. Each
 * create method builds an action around the lambda and calls putValues to copy the collected
 * settings into it, so every setter must be called before the create call. The nested action types
 * take their identity from the NAME value, so actions with equal names compare and hash alike. One
 * builder can make several actions, and each gets the settings current at its create call.
 */
package de.syvalio.util.gui;

import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.DefaultColor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import jiconfont.IconCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FunctionalActionBuilder
{

	private String name;

	private String actionCommand;

	/**
	 * Null means no help id, so putValues writes no HelpID value and the menu factories skip the
	 * help hookup.
	 */
	private String helpId = null;

	private KeyStroke keyStroke = null;

	private Icon icon = null;

	/**
	 * Only the translated text is kept as the name, so a later name, translatable or
	 * translationKey call replaces it.
	 */
	public FunctionalActionBuilder translationKey(String translationKey)
	{
		this.name = Translator.translate(Objects.requireNonNull(translationKey, "translationKey must not be null"));
		return this;
	}

	public FunctionalActionBuilder translatable(Translatable translatable)
	{
		this.name = Translator.translate(Objects.requireNonNull(translatable, "translatable must not be null"));
		return this;
	}

	public FunctionalActionBuilder name(String name)
	{
		this.name = name;
		return this;
	}

	public FunctionalActionBuilder actionCommand(String actionCommand)
	{
		this.actionCommand = actionCommand;
		return this;
	}

	public FunctionalActionBuilder helpId(String helpId)
	{
		this.helpId = helpId;
		return this;
	}

	public FunctionalActionBuilder accelerator(KeyStroke keyStroke)
	{
		this.keyStroke = keyStroke;
		return this;
	}

	public FunctionalActionBuilder icon(Icon icon)
	{
		this.icon = icon;
		return this;
	}

	public FunctionalActionBuilder iconCode(IconCode iconCode)
	{
		// Builds a size-16 icon from the font glyph in the default icon color, replacing any icon
		// set before.
		this.icon = IconFontSwing.buildIcon(Objects.requireNonNull(iconCode, "iconCode must not be null"), 16, DefaultColor.DEFAULT_ICON_COLOR);
		return this;
	}

	public FunctionalActionBuilder iconCode(IconCode iconCode, Color color)
	{
		this.icon = IconFontSwing.buildIcon(Objects.requireNonNull(iconCode, "iconCode must not be null"), 16, Objects.requireNonNull(color, "color must not be null"));
		return this;
	}

	public Action create(Consumer<ActionEvent> consumer)
	{
		ConsumerAction action = new ConsumerAction(consumer);
		putValues(action);
		return action;
	}

	/**
	 * The level supplier is stored, not read here, so each click passes the level current at that
	 * moment.
	 */
	public Action create(BiConsumer<ActionEvent, Integer> consumer, Supplier<Integer> level)
	{
		BiConsumerAction action = new BiConsumerAction(consumer, level);
		putValues(action);
		return action;
	}

	public JMenu createMenu()
	{
		// A menu only opens its children, so its action gets a do-nothing consumer and just
		// carries the name, icon and other values.
		JMenu menu = new JMenu(create(evt -> {}));
		// Only builders with a help id pass the item to JHelpAction.setJMenuItemHelp.
		if (helpId != null)
		{
			JHelpAction.setJMenuItemHelp(menu);
		}
		return menu;
	}

	public JCheckBoxMenuItem createCheckboxMenuItem(Consumer<ActionEvent> consumer)
	{
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(create(consumer));
		if (helpId != null)
		{
			JHelpAction.setJMenuItemHelp(item);
		}
		return item;
	}

	public JMenuItem createMenuItem(Consumer<ActionEvent> consumer)
	{
		JMenuItem item = new JMenuItem(create(consumer));
		if (helpId != null)
		{
			JHelpAction.setJMenuItemHelp(item);
		}
		return item;
	}

	public JMenuItem createMenuItem(BiConsumer<ActionEvent, Integer> consumer, Supplier<Integer> level)
	{
		JMenuItem item = new JMenuItem(create(consumer, level));
		if (helpId != null)
		{
			JHelpAction.setJMenuItemHelp(item);
		}
		return item;
	}

	/**
	 * The backing LinkedHashSet uses NamedAction.equals, so adding two actions named "Open" keeps
	 * only the first; createList keeps both in insertion order.
	 */
	public IterableAction createSet()
	{
		IterableAction action = new IterableAction(LinkedHashSet::new);
		putValues(action);
		return action;
	}

	public IterableAction createList()
	{
		IterableAction action = new IterableAction(ArrayList::new);
		putValues(action);
		return action;
	}

	private void putValues(Action action)
	{
		// A name is required: if no name setter was called, or name(null) was, every create method
		// throws a NullPointerException with this message.
		action.putValue(Action.NAME, Objects.requireNonNull(name, "name must not be null"));
		if (actionCommand != null)
		{
			action.putValue(Action.ACTION_COMMAND_KEY, actionCommand);
		}
		if (helpId != null)
		{
			action.putValue("HelpID", helpId);
		}
		if (keyStroke != null)
		{
			action.putValue(Action.ACCELERATOR_KEY, keyStroke);
		}
		if (icon != null)
		{
			action.putValue(Action.SMALL_ICON, icon);
		}
	}

	/**
	 * Identity is the NAME value alone, so two actions with different lambdas but the same name
	 * are equal and share a hash code.
	 */
	abstract static class NamedAction extends AbstractAction implements Comparable<NamedAction>
	{
		private static final long serialVersionUID = -5773376787838105702L;

		@Nullable
		public String getName()
		{
			return (String) getValue(Action.NAME);
		}

		@Override
		public int compareTo(@NotNull NamedAction o)
		{
			// Objects.compare returns 0 when both names are the same reference, including both
			// null; otherwise it calls String.compareTo on them.
			return Objects.compare(this.getName(), o.getName(), String::compareTo);
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(getName());
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj == this)
			{
				return true;
			}
			if (!(obj instanceof Action))
			{
				return false;
			}
			// Matches any Action, not just NamedAction, whose NAME value equals this name.
			if (Objects.equals(this.getName(), ((Action) obj).getValue(Action.NAME)))
			{
				return true;
			}
			return false;
		}

		@Override
		public String toString()
		{
			return getName();
		}
	}

	static class ConsumerAction extends NamedAction
	{
		private static final long serialVersionUID = -4172852517883036827L;
		private final Consumer<ActionEvent> consumer;

		ConsumerAction(Consumer<ActionEvent> consumer)
		{
			this.consumer = consumer;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			consumer.accept(e);
		}

		/**
		 * Narrows the return type so callers get a ConsumerAction without a cast.
		 */
		@Override
		public ConsumerAction clone() throws CloneNotSupportedException
		{
			return (ConsumerAction) super.clone();
		}
	}

	static class BiConsumerAction extends NamedAction
	{
		private static final long serialVersionUID = -4172852517883036827L;
		private final BiConsumer<ActionEvent, Integer> consumer;
		private final Supplier<Integer> level;

		BiConsumerAction(BiConsumer<ActionEvent, Integer> consumer, Supplier<Integer> level)
		{
			this.consumer = consumer;
			this.level = level;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The supplier is read on every event, so the consumer always sees the level at click
			// time.
			consumer.accept(e, level.get());
		}

		@Override
		public BiConsumerAction clone() throws CloneNotSupportedException
		{
			return (BiConsumerAction) super.clone();
		}
	}

	public static class SeparatorAction extends NamedAction
	{
		/**
		 * Shared by all separators and atomic, so each new separator gets a distinct name,
		 * SEPARATOR0, SEPARATOR1 and so on, even when created concurrently.
		 */
		private static final AtomicInteger SEPARATOR_COUNTER = new AtomicInteger(0);

		private static final long serialVersionUID = 1497321882601065130L;

		private SeparatorAction()
		{
			// A unique name keeps separators from being equal to each other, so several of them
			// survive in a set-backed IterableAction.
			putValue(Action.NAME, "SEPARATOR" + SEPARATOR_COUNTER.getAndIncrement());
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// do nothing
		}
	}

	public static Action separatorAction()
	{
		return new SeparatorAction();
	}
}
