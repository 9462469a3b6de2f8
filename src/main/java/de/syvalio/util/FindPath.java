/*
 * Resolves the directories the program uses and the subfolders and config files derived from them.
 * These are the class-path directory, the per-user configuration directory, and the shared
 * program-data and program-files directories. The three base paths are computed on first use from
 * environment variables and system properties. They are then stored in static fields and reused,
 * so later changes to the environment are not seen.
 */
package de.syvalio.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

public class FindPath {
    public static final String WUFI = "WUFI";
    public static final String WUFI_DOTTED = ".WUFI";

    private static Path path;
    private static Path programData;
    private static Path programFiles;

    private FindPath() {
        // For use as general utility only
    }

    /**
     * Treats the whole java.class.path value as one file and returns its canonical parent with a
     * trailing separator. It returns null if that is not a directory or if resolving it throws.
     */
    public static String findPath() {
        try {
            String jcp = System.getProperty("java.class.path");
            File f = new File(jcp);
            f = f.getCanonicalFile().getParentFile();
            String s = f.getCanonicalPath() + File.separator;
            if (new File(s).isDirectory()) {
                return s;
            }
            return null;
        } catch (Exception e) {
            // no usable path
        }
        return null;
    }

    public static File getUserConfig(@NotNull String configName) {
        // Replaces the text after the last dot with conf: "app.ini" gives "app.conf", "a.b.c"
        // gives "a.b.conf", "app" gives "app.conf" and ".ini" gives ".conf".
        int endIndex = configName.lastIndexOf('.');
        String confName = (endIndex >= 0 ? configName.substring(0, endIndex) : configName) + ".conf";
        return getPrivateWufiUserPath().resolve(confName).toFile();
    }

    public static File getUserConfigGraph() {
        return getWufiGraphPath().resolve("wufigraph.conf").toFile();
    }

    public static Path getWufiGraphPath() {
        return getPrivateWufiUserPath().resolve("WUFIGraph");
    }

    public static Path getLogPath() {
        return getPrivateWufiUserPath().resolve("logs");
    }

    public static Path getDatabasePath() {
        return getWufiProgramData().resolve("Database");
    }

    public static Path getClimatePath() {
        return getWufiProgramFiles().resolve("Climate");
    }

    public static Path getUserClimatePath() {
        return getPrivateWufiUserPath().resolve("Climate");
    }

    public static Path getWufiProgramData() {
        if (programData == null) {
            if (OSUtil.isWindows()) {
                String programDataRoot = System.getenv("ProgramData");
                if (programDataRoot == null) {
                    programDataRoot = System.getenv("commonappdata");
                }

                // The last fallback joins ALLUSERSPROFILE, the final component of appdata, and
                // WUFI. Both variables must be set, because Paths.get throws NullPointerException
                // on null.
                if (programDataRoot == null) {
                    final var userAppData = Paths.get(System.getenv("appdata"));
                    final var usersProfile = System.getenv("ALLUSERSPROFILE");
                    programData = Paths.get(usersProfile).resolve(userAppData.getFileName()).resolve(WUFI);
                } else {
                    programData = Paths.get(programDataRoot, WUFI);
                }
            } else {
                programData = Paths.get("/opt", WUFI);
            }
        }
        return programData;
    }

    public static Path getWufiProgramFiles() {
        if (programFiles == null) {
            if (OSUtil.isWindows()) {
                // The x86 program directory is preferred when that variable exists; on other
                // systems both base paths are /opt/WUFI.
                String programPath = System.getenv("ProgramFiles(x86)");
                if (programPath == null) {
                    programPath = System.getenv("ProgramFiles");
                }
                programFiles = Paths.get(programPath, WUFI);
            } else {
                programFiles = Paths.get("/opt", WUFI);
            }
        }
        return programFiles;
    }

    /**
     * Get the private path of the user for configuration files.
     */
    public static Path getPrivateWufiUserPath() {
        if (path == null) {
            // try getting the AppData folder ...
            String userAppData = System.getenv("APPDATA");
            if (userAppData != null && new File(userAppData).exists()) {
                path = Paths.get(userAppData, WUFI);
            }

            if (path == null) {
                // fall back to .WUFI in the user home
                String userHome = System.getProperty("user.home");
                path = Paths.get(userHome, WUFI_DOTTED);
            }

            // The directory is created on first resolution. If creation fails, the trace is
            // printed and the path is still cached and returned, so callers may receive a
            // directory that does not exist.
            if(Files.notExists(path)) {
                try {
                    Files.createDirectories(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }
}
