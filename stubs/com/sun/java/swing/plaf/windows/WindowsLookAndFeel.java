/*
 * Stand-in for the JDK's Windows look and feel, which only Windows JDKs hold. JGoodies'
 * WindowsLookAndFeel extends it, and MainGraphic sets that one at start. Off Windows this
 * stand-in reports itself unsupported, so UIManager refuses it and MainGraphic's catch of
 * UnsupportedLookAndFeelException leaves the default look and feel in place.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

public class WindowsLookAndFeel extends BasicLookAndFeel {
    private static final long serialVersionUID = 1L;

    @Override
    public String getName() {
        return "Windows";
    }

    @Override
    public String getID() {
        return "Windows";
    }

    @Override
    public String getDescription() {
        return "The Windows look and feel";
    }

    @Override
    public boolean isNativeLookAndFeel() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }

    @Override
    public boolean isSupportedLookAndFeel() {
        return isNativeLookAndFeel();
    }
}
