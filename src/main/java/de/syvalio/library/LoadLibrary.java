package de.syvalio.library;

import de.syvalio.util.FindPath;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Loads the native libraries of the JNI wrappers.
 */
public final class LoadLibrary {

    private LoadLibrary() {
        // only static utility methods
    }

    /**
     * Tries the library path first, then the folder of the class path entry and the program folder.
     *
     * @param name the library name without prefix and suffix, e.g. "wufidb"
     * @throws IllegalStateException if the library is found nowhere
     */
    public static void load(String name) {
        try {
            System.loadLibrary(name);
            return;
        } catch (UnsatisfiedLinkError e) {
            // try the program folders below
        }
        final String fileName = System.mapLibraryName(name);
        final String classPathFolder = FindPath.findPath();
        if (classPathFolder != null && loadFrom(new File(classPathFolder).toPath().resolve(fileName))) {
            return;
        }
        if (loadFrom(FindPath.getWufiProgramFiles().resolve(fileName))) {
            return;
        }
        throw new IllegalStateException("native library " + name + " not found");
    }

    private static boolean loadFrom(Path file) {
        if (Files.isRegularFile(file)) {
            System.load(file.toAbsolutePath().toString());
            return true;
        }
        return false;
    }
}
