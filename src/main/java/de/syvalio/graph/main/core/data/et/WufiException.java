package de.syvalio.graph.main.core.data.et;

/**
 * A {@link WufiException} is a checked exception carrying an error message.
 */
public class WufiException extends Exception {

	private static final long serialVersionUID = -6797043495299824533L;

	/**
	 * Constructors are protected, so only subclasses or this package create instances.
	 */
	@SuppressWarnings("unused")
	protected WufiException(String message) {
		super(message);
	}

	protected WufiException(String message, Throwable cause) {
		super(message, cause);
	}
}
