package de.syvalio.graph.main.util.guiutil.dispatcher;

import java.awt.event.KeyEvent;

/**
 * An KeyEventDispatcher listening whether an control or shift key is pressed
 * currently.
 * 
 */
public class ControlShiftKeyEventDispatcher implements KeyDispatcher {
    private boolean ctrlPressed;
    private boolean shiftPressed;
    
    @Override
    public boolean dispatchKeyEvent(final KeyEvent e) {
	    // This is updated from every key event, including KEY_TYPED.
	    ctrlPressed = e.isControlDown();
	    shiftPressed = e.isShiftDown();
	    // Returning false lets the event continue to normal dispatch.
	    return false;
    }

	@Override
	public boolean isKeyPressed() {
		// This is always false. Callers query isCtrlPressed or isShiftPressed instead.
		return false;
	}

	/**
     * Get the current ctrlPressed.
     * 
     * @return the ctrlPressed
     */
    public boolean isCtrlPressed() {
        return ctrlPressed;
    }

	/**
	 * Get the current shiftPressed.
	 *
	 * @return the shiftPressed
	 */
	public boolean isShiftPressed() {
		return shiftPressed;
	}
}
