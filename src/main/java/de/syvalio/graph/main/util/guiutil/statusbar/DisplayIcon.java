/*
 * Supplies three status icons taken from the look and feel's option pane icons, scaled to 16x16
 * where possible. The icons are read once, when the enum is first loaded.
 */
package de.syvalio.graph.main.util.guiutil.statusbar;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum DisplayIcon {
    INFO_ICON(UIManager.getIcon("OptionPane.informationIcon")),
    WARNING_ICON(UIManager.getIcon("OptionPane.warningIcon")),
    ERROR_ICON(UIManager.getIcon("OptionPane.errorIcon"));

    @Nullable
    private final Icon icon;

    DisplayIcon(@Nullable Icon icon) {
        if (icon instanceof ImageIcon ii) {
            this.icon =  getImageIcon(ii);
        } else {
            // Icons that are not ImageIcons are kept unscaled, and so is null when the look and
            // feel lacks the key.
            this.icon = icon;
        }
    }

    @Nullable
    private ImageIcon getImageIcon(@NotNull ImageIcon ii) {
        try {
            Image img = ii.getImage();
            Image newimg = img.getScaledInstance(16, 16, Image.SCALE_SMOOTH);

            return new ImageIcon(newimg);
        } catch (Exception ignored) {
        }

        // If scaling fails, no icon is stored, so icon() can return null and the status label then
        // shows text only.
        return null;
    }

    @Nullable
    public Icon icon() {
        return icon;
    }
}
