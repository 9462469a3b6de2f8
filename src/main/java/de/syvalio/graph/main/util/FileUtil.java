/*
 * Path helpers for file handling: one creates a file's parent folders, and the others convert
 * between relative and absolute paths. In both conversions a relative path is taken against the
 * folder that holds the reference file, not against the reference path itself.
 */
package de.syvalio.graph.main.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {
    private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

    private FileUtil() {

    }

    /**
     * Creates only the parent folders, never the path itself; a path without a parent is left
     * alone.
     */
    public static void createDirectories(final Path path) throws IOException {
        final Path parent = path.getParent();
        if (parent != null && !Files.isDirectory(parent)) {
            Files.createDirectories(parent);
        }
    }

    public static String makeRelative(final String from, final String to) {
        return makeRelative(Paths.get(from), Paths.get(to));
    }

    /**
     * Example: from /data/a/project.ini to /data/b/x.csv, the base is /data/a and the result is
     * "../b/x.csv". When the paths cannot be related, such as on different drive roots, the target
     * is returned unchanged.
     */
    public static String makeRelative(final Path fromPath, final Path toPath) {
        try {
            return fromPath.toAbsolutePath().getParent().relativize(toPath.toAbsolutePath()).toString();
        } catch (final IllegalArgumentException e) {
            final String message = e.getMessage();
            if ("'other' has different root".equals(message)) {
                logger.debug("failed to relativize from {} to {}", fromPath, toPath);
            } else {
                logger.debug(message, e);
            }
            return toPath.toString();
        }
    }

    public static File makeAbsolute(final String from, final String to) {
        return makeAbsolute(Paths.get(from), Paths.get(to));
    }

    public static File makeAbsolute(final File from, final String to) {
        return makeAbsolute(from.toPath(), Paths.get(to));
    }

    /**
     * Example: from /data/a/project.ini and "../b/x.csv" this gives /data/b/x.csv. An absolute
     * target is kept and only normalized.
     */
    public static File makeAbsolute(final Path fromPath, final Path toPath) {
        return fromPath.resolveSibling(toPath).normalize().toAbsolutePath().toFile();
    }
}
