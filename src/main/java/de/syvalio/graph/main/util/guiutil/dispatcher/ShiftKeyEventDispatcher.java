package de.syvalio.graph.main.util.guiutil.dispatcher;

import java.awt.event.KeyEvent;

/**
 * An event dispatcher for key events which listens to the shift key combined with any or a specific
 * key.
 * 
 */
public class ShiftKeyEventDispatcher implements KeyDispatcher{

	private final int keyEventKey;
	private final boolean noKey;
	
	private boolean shiftPressed;
	private boolean keyPressed;
	
	/**
	 * Creates a new dispatcher.
	 * @param keyEventKey the event key must be able to compare with the event key atm this parameter is required 
	 * to be one of the static attributes in the {@link KeyEvent} class
	 */
	public ShiftKeyEventDispatcher(final int keyEventKey) {
		this.keyEventKey = keyEventKey;
		this.noKey = false;
	}
	
	/**
	 * Creates a new Dispatcher which only perform an action if the Shift key is pressed
	 */
	public ShiftKeyEventDispatcher() {
		// With noKey set, keyEventKey is never consulted, so -1 only marks it as unused.
		this.keyEventKey = -1;
		this.noKey = true;
	}

	/**
	 * This method sets internally the current value whether the shift key is pressed and if a configured key is
	 * pressed if a key was configured.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent e) {
		// KEY_TYPED events carry VK_UNDEFINED and are ignored, so only pressed and released events
		// update the state.
		if (e.getKeyCode() != KeyEvent.VK_UNDEFINED) {
			shiftPressed = e.isShiftDown();
			// A lone modifier press has no character. It updates the Shift state but leaves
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
		return shiftPressed && (noKey || keyPressed);
	}
}
