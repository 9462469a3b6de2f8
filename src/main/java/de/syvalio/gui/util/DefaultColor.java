package de.syvalio.gui.util;

import java.awt.Color;

/**
 * Colours of the icons.
 */
public final class DefaultColor {

    /**
     * Icons of menus and actions: dark grey.
     */
    public static final Color DEFAULT_ICON_COLOR = new Color(0x44, 0x44, 0x44);

    /**
     * Adding: green.
     */
    public static final Color ADD = new Color(0x2E, 0x7D, 0x32);

    /**
     * Removing: red.
     */
    public static final Color REMOVE = new Color(0xC6, 0x28, 0x28);

    /**
     * Editing: blue.
     */
    public static final Color EDIT = new Color(0x15, 0x65, 0xC0);

    /**
     * Refreshing: teal.
     */
    public static final Color REFRESH = new Color(0x00, 0x83, 0x8F);

    private DefaultColor() {
    }
}
