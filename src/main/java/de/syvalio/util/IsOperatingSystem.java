package de.syvalio.util;

/**
 * Determines which type of system the application is running on.
 */
interface IsOperatingSystem {

    /**
     * @return true, if the Windows operating system is running on.
     */
    default boolean isWindows() {
        return false;
    }

    /**
     * @return true, if the Unix operating system is running on.
     */
    default boolean isUnix() {
        return false;
    }

    /**
     * @return true, if the Mac OS operating system is running on.
     */
    default boolean isMac() {
        return false;
    }

    /**
     * @return true, if the Solaris operating system is running on.
     */
    default boolean isSolaris() {
        return false;
    }
}
