package de.syvalio.ext;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/**
 * Converts between Color and an int with red in the low byte and blue in the third byte.
 */
final class DelphiColor {
    /**
     * hide public constructor.
     */
    private DelphiColor() {}

    /**
     * Convert {@link Color} to delphi color.
     * @param c color instance not {@code null}
     * @return delphi color int
     */
    static int fromColor(final @NotNull Color c) {
        // Swaps red and blue and sets alpha to 0, so (0x12, 0x34, 0x56) becomes 0x00563412.
        return new Color(c.getBlue(), c.getGreen(), c.getRed(), 0).getRGB();
    }

    /**
     * Convert Delphi color to {@link Color}.
     * @param i Delphi color int
     * @return color instance not null
     */
    static @NotNull Color toColor(final int i) {
        // The top byte of i is ignored, and the result is always opaque.
        final Color c = new Color(i);
        // Swaps the channels back, so 0x00563412 gives red 0x12, green 0x34 and blue 0x56.
        return new Color(c.getBlue(), c.getGreen(), c.getRed());
    }
}
