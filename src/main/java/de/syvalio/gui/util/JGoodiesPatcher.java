package de.syvalio.gui.util;

/**
 * A hook that runs before the JGoodies look and feel is set.
 */
public final class JGoodiesPatcher {

    private JGoodiesPatcher() {
    }

    /**
     * Called once before the JGoodies look and feel is set. JGoodies Looks 2.7.0 needs no change
     * on the JDK in use, so this does nothing.
     */
    public static void looks() {
        // nothing to patch
    }
}
