package de.syvalio.graph.main.util.guiutil.dispatcher;

import java.awt.event.KeyEvent;

/**
 * An event dispatcher for key events which listens to the control key combined with any or a specific
 * key.
 * 
 */
public class ControlKeyEventDispatcher implements KeyDispatcher{

	private final int keyEventKey;
	private final boolean noKey;
	
	private boolean ctrlPressed;
	private boolean keyPressed;
	
	/**
	 * Creates a new dispatcher.
	 * @param keyEventKey the event key must be able to compare with the event key atm this parameter is required 
	 * to be one of the static attributes in the {@link KeyEvent} class
	 */
	public ControlKeyEventDispatcher(final int keyEventKey) {
		this.keyEventKey = keyEventKey;
		this.noKey = false;
	}
	
	/**
	 * Creates a new Dispatcher which only perform an action if the Ctrl key is pressed
	 */
	public ControlKeyEventDispatcher() {
		// With noKey set, keyEventKey is never consulted, so -1 only marks it as unused.
		this.keyEventKey = -1;
		this.noKey = true;
	}

	/**
	 * This method sets internally the current value whether the ctrl key is pressed and if a configured key is 
	 * pressed if a key was configured.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent e) {
		// KEY_TYPED events carry VK_UNDEFINED and are ignored, so only pressed and released events
		// update the state.
		if (e.getKeyCode() != KeyEvent.VK_UNDEFINED) {
			ctrlPressed = e.isControlDown();
			// A lone modifier press has no character. It updates the Ctrl state but leaves
			// keyPressed unchanged.
			if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
				// Any other key event, including the release of the configured key, clears
				// keyPressed.
				keyPressed = e.getKeyCode() == keyEventKey && (e.getID() == KeyEvent.KEY_PRESSED);
			}
		}
		// Returning false lets the event continue to normal dispatch.
		return false;
	}

	@Override
	public boolean isKeyPressed() {
		return ctrlPressed && (noKey || keyPressed);
	}
}
