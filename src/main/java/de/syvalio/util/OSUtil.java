package de.syvalio.util;

/**
 * Facts about the operating system and this process.
 */
public final class OSUtil {

    private OSUtil() {
        // only static utility methods
    }

    public static boolean isWindows() {
        return OperatingSystem.current().isWindows();
    }

    public static boolean isMac() {
        return OperatingSystem.current().isMac();
    }

    public static boolean isUnix() {
        return OperatingSystem.current().isUnix();
    }

    public static boolean isSolaris() {
        return OperatingSystem.current().isSolaris();
    }

    /**
     * @return the process id of this JVM
     */
    public static long getPID() {
        return ProcessHandle.current().pid();
    }
}
