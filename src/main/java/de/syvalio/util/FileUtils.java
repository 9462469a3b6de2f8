/*
 * Replaces characters that cannot appear in a file name with a replacement string, "_" by default.
 * Only the last name component changes; any parent path is kept. On Windows the set is : \ / * " ?
 * | < >, elsewhere only the two slashes. For example, "a:b/c" becomes "a_b_c" on Windows and
 * "a:b_c" elsewhere.
 */
package de.syvalio.util;

import java.io.File;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class FileUtils {

    private static final Pattern WINDOWS_REPLACEMENT_PATTERN = Pattern.compile("[:\\\\/*\"?|<>]");
    private static final Pattern DEFAULT_REPLACEMENT_PATTERN = Pattern.compile("[\\\\/]");

    private FileUtils() {
        //final class
    }

    public static File sanitizeFileName(@NotNull File file) {
        return sanitizeFileName(file, "_");
    }

    public static Path sanitizeFileName(@NotNull Path path) {
        return sanitizeFileName(path, "_");
    }

    public static String sanitizeFileName(@NotNull String fileName) {
        return sanitizeFileName(fileName, "_");
    }

    public static File sanitizeFileName(@NotNull File file, String replacement) {
        if (file.getParent() != null) {
            return new File(file.getParent(), sanitizeFileName(file.getName(), replacement));
        } else {
            return new File(sanitizeFileName(file.getName(), replacement));
        }
    }

    public static Path sanitizeFileName(@NotNull Path path, String replacement) {
        return path.resolveSibling(sanitizeFileName(path.getFileName().toString(), replacement));
    }

    /**
     * The replacement goes through Matcher.replaceAll, so a $ or backslash in it is read as a
     * group reference or escape.
     */
    public static String sanitizeFileName(@NotNull String fileName, String replacement) {
        if (OSUtil.isWindows()) {
            return WINDOWS_REPLACEMENT_PATTERN.matcher(fileName).replaceAll(replacement);
        } else {
            return DEFAULT_REPLACEMENT_PATTERN.matcher(fileName).replaceAll(replacement);
        }
    }
}
