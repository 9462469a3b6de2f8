package de.syvalio.util;

/**
 * Provides an uniform way to give something a name.
 * 
 */
public interface Named
{
	/**
	 * @return the name of the thing as {@link String}
	 */
	public String name();

	/**
	 * @return the name of the thing as {@link String}
	 * @see #name()
	 */
	default public String getName()
	{
		// Bean-style accessor that always returns the same value as name().
		return name();
	}
}
