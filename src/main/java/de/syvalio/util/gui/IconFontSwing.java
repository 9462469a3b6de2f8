package de.syvalio.util.gui;

import de.syvalio.gui.util.DefaultColor;

import java.awt.Color;

import javax.swing.Icon;

import jiconfont.IconCode;
import jiconfont.icons.FontAwesome;

/**
 * Builds icons from icon fonts through {@link jiconfont.swing.IconFontSwing}. FontAwesome is
 * registered when this class loads, so every caller has it.
 */
public final class IconFontSwing {

    private static final float DEFAULT_SIZE = 16f;

    static {
        jiconfont.swing.IconFontSwing.register(FontAwesome.getIconFont());
    }

    private IconFontSwing() {
        // only static utility methods
    }

    public static Icon buildIcon(IconCode iconCode, float size, Color color) {
        return jiconfont.swing.IconFontSwing.buildIcon(iconCode, size, color);
    }

    public static Icon buildIcon(IconCode iconCode, float size) {
        return jiconfont.swing.IconFontSwing.buildIcon(iconCode, size);
    }

    /**
     * @return an icon of 16 pixels in {@link DefaultColor#DEFAULT_ICON_COLOR}
     */
    public static Icon createIcon(IconCode iconCode) {
        return createIcon(iconCode, DefaultColor.DEFAULT_ICON_COLOR);
    }

    public static Icon createIcon(IconCode iconCode, Color color) {
        return buildIcon(iconCode, DEFAULT_SIZE, color);
    }
}
