package de.syvalio.util.mutex;

import de.syvalio.util.SingleInstanceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the single-instance mechanisms: keeps the listeners that receive the arguments of a later
 * start, and turns argument lists into one string and back.
 */
public abstract class SingleInstance
{
	/**
	 * Escapes a separator or itself inside an argument.
	 */
	private static final char ESCAPE = '\\';

	private final List<SingleInstanceListener> listeners = new CopyOnWriteArrayList<>();

	public void addSingleInstanceListener(SingleInstanceListener listener)
	{
		listeners.add(listener);
	}

	public void removeSingleInstanceListener(SingleInstanceListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Hands the arguments of a later start to every listener.
	 */
	protected void fireNewActivation(String[] args)
	{
		for (SingleInstanceListener listener : listeners)
		{
			listener.newActivation(args);
		}
	}

	/**
	 * Joins the arguments with the separator. A separator or a backslash inside an argument is
	 * preceded by a backslash, so {@link #stringToArray(String, String)} gives the arguments back
	 * unchanged.
	 */
	public static String arrayToString(String[] array, String separator)
	{
		final String escape = String.valueOf(ESCAPE);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++)
		{
			if (i > 0)
			{
				sb.append(separator);
			}
			sb.append(array[i].replace(escape, escape + escape).replace(separator, escape + separator));
		}
		return sb.toString();
	}

	/**
	 * Splits a string made by {@link #arrayToString(String[], String)} into its arguments.
	 */
	public static String[] stringToArray(String string, String separator)
	{
		List<String> result = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		int i = 0;
		while (i < string.length())
		{
			if (string.charAt(i) == ESCAPE && string.startsWith(separator, i + 1))
			{
				current.append(separator);
				i += 1 + separator.length();
			}
			else if (string.charAt(i) == ESCAPE && i + 1 < string.length())
			{
				current.append(string.charAt(i + 1));
				i += 2;
			}
			else if (string.startsWith(separator, i))
			{
				result.add(current.toString());
				current.setLength(0);
				i += separator.length();
			}
			else
			{
				current.append(string.charAt(i));
				i++;
			}
		}
		result.add(current.toString());
		return result.toArray(new String[0]);
	}
}
