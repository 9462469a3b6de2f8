/*
 * Sorts the JVM's os.name into one kind of operating system and answers the matching query for it.
 * The sorting runs once, when the enum loads. Each constant overrides only its own query.
 */
package de.syvalio.util;

import java.util.Locale;

/**
 * The kinds of operating system the application distinguishes.
 */
public enum OperatingSystem implements IsOperatingSystem {
    WINDOWS {
        @Override
        public boolean isWindows() {
            return true;
        }
    },
    MAC {
        @Override
        public boolean isMac() {
            return true;
        }
    },
    UNIX {
        @Override
        public boolean isUnix() {
            return true;
        }
    },
    SOLARIS {
        @Override
        public boolean isSolaris() {
            return true;
        }
    },
    OTHER;

    /**
     * This is computed once at class initialisation, so later changes to the os.name property are
     * not seen.
     */
    private static final OperatingSystem CURRENT = of(System.getProperty("os.name", ""));

    public static OperatingSystem current() {
        return CURRENT;
    }

    /**
     * Matches os.name, for example "Windows 10", "Mac OS X", "Linux" or "SunOS".
     */
    private static OperatingSystem of(String osName) {
        final String os = osName.toLowerCase(Locale.ROOT);
        // The darwin check is needed because "darwin" contains "win": without it, "Darwin" would
        // give WINDOWS instead of reaching the MAC case below.
        if (os.contains("win") && !os.contains("darwin")) {
            return WINDOWS;
        } else if (os.contains("mac") || os.contains("darwin")) {
            return MAC;
        } else if (os.contains("sunos") || os.contains("solaris")) {
            return SOLARIS;
        } else if (os.contains("nix") || os.contains("nux") || os.contains("aix") || os.contains("bsd")) {
            return UNIX;
        }
        return OTHER;
    }
}
