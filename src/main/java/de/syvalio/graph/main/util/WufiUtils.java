/*
 * Static helpers: a shared number format, JFreeChart seconds, post-processor executables found
 * through per-id ini files, a temp folder, result-file checks, a process-wide W5P flag and date
 * parsing. Most of the code prepares the native HDF5 library. setJHDFProperty either uses a
 * library path already set in the system properties, or finds or extracts the native file into a
 * per-OS, per-architecture, per-version folder, records its path in that property and loads it.
 * Because the property is set on success, a later call takes the first branch.
 */
package de.syvalio.graph.main.util;

import de.syvalio.graph.gui.StringVersion;
import de.syvalio.util.FindPath;
import de.syvalio.util.IniReader;
import de.syvalio.util.OSUtil;
import de.syvalio.util.WufiIni;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.jfree.data.time.Second;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WufiUtils {
    private static final Logger logger = LoggerFactory.getLogger(WufiUtils.class);

    /**
     * Single shared instance that getNumberFormat reconfigures on each call, so every caller sees
     * the same settings; NumberFormat is not thread-safe.
     */
    private static final NumberFormat numberFormat = DecimalFormat.getNumberInstance(Locale.getDefault());
    private static boolean allowW5P;
    private WufiUtils() {

    }

    /**
     * At least 5 and at most 15 fraction digits: with a locale that uses a dot, 1.5 formats as
     * "1.50000".
     */
    public static NumberFormat getNumberFormat() {
        numberFormat.setMinimumFractionDigits(5);
        numberFormat.setMaximumFractionDigits(15);
        return WufiUtils.numberFormat;
    }

    public static Second createJFreeSecond(final Date date) {
        return new Second(date);
    }

    /**
     * The offset is in milliseconds and is added before the Second is built, which keeps only
     * whole seconds.
     */
    public static Second createJFreeSecond(final Date date, final long offset) {
        return new Second(new Date(date.getTime() + offset));
    }

    /**
     * Reads key ExeName in section "ID_<id>" of ID_<id>.ini in the post-processor folder. Without
     * that key, id 3 and fallback "Tool" give <post-processor folder>/Tool/Tool.exe.
     */
    public static Path getPostProcessorPath(final int id, final String fallbackName) {
        final Path postProcessorPath = WufiIni.postProcessorPath();
        final Path iniPath = postProcessorPath.resolve("ID_" + id + ".ini");
        Path path;
        final IniReader postProcessorIni = getPostProcessorIni(id);
        final String exeName = postProcessorIni.getValue("ID_" + id, "ExeName");
        if (exeName != null) {
            path = Paths.get(exeName);
        } else {
            logger.warn("PostProcessorPath for id {} not found in {}", id, iniPath);
            path = postProcessorPath.resolve(fallbackName).resolve(fallbackName + ".exe");
        }
        return path;
    }

    public static IniReader getPostProcessorIni(final int id) {
        final Path postProcessorPath = WufiIni.postProcessorPath();
        final Path iniPath = postProcessorPath.resolve("ID_" + id + ".ini");
        final IniReader iniReader = new IniReader(iniPath);
        return iniReader;
    }

    /**
     * A folder named Temp next to the graph folder; it is not created here.
     */
    public static Path getGraphTempPath() {
        return FindPath.getWufiGraphPath().resolveSibling("Temp");
    }

    public static void setJHDFProperty() {
        final String hdf5lib = System.getProperty("hdf.hdf5lib.H5.hdf5lib");
        if (hdf5lib == null) {
            final String libraryName = "jhdf5";
            String os;
            if (OSUtil.isWindows()) {
                os = "win";
            } else if (OSUtil.isMac()) {
                os = "macintel";
            } else if (OSUtil.isUnix()) {
                os = "linux";
            } else if (OSUtil.isSolaris()) {
                os = "solaris";
            } else {
                os = null;
            }
            logger.trace("detected os: {}", os);
            final String jreArch = System.getProperty("os.arch").toLowerCase();
            String arch;
            // First match wins: "amd64" and "x86_64" give "64", "x86" gives "32", and anything else
            // gives "universal".
            if (jreArch.contains("64")) {
                arch = "64";
            } else if (jreArch.contains("86")) {
                arch = "32";
            } else {
                arch = "universal";
            }
            logger.trace("detected os architecture: {}", arch);
            if (os != null) {
                // The natives live under <graph folder>/<os>/<arch>/<version>; with no recognised
                // OS nothing is set up.
                final Path folder = FindPath.getWufiGraphPath().resolve(os).resolve(arch);
                logger.trace("natives library root folder is {}", folder);

                final Path versionedFolder = folder.resolve(StringVersion.getVersionString());
                logger.debug("natives library version folder is {}", versionedFolder);

                // If this version's folder is missing, the whole architecture folder, including
                // older versions, is deleted first so stale natives do not pile up.
                if (Files.notExists(versionedFolder)) {
                    logger.debug("deleting native library root folder");
                    if (Files.exists(folder)) {
                        try {
                            deleteFolderRecursively(folder);
                            logger.trace("deleting {} succeeded", folder);
                        } catch (final IOException e) {
                            logger.error(e.getMessage(), e);
                        }
                    }
                }

                if (!Files.isDirectory(versionedFolder)) {
                    try {
                        Files.createDirectories(versionedFolder);
                        logger.trace("creating directory {} succeeded", versionedFolder);
                    } catch (final IOException e) {
                        logger.error(e.getMessage(), e);
                    }
                }

                if (Files.exists(versionedFolder)) {
                    logger.trace("directory {} exists", versionedFolder);

                    // reuse an already extracted native library if present
                    File lib = null;

                    // Reuses the first file whose name contains "jhdf5"; File.listFiles gives no
                    // order, so with several matches any one may be chosen.
                    final File[] libs = versionedFolder.toFile().listFiles((dir, name) -> name.contains(libraryName));
                    if (libs != null && libs.length > 0) {
                        lib = libs[0];
                    }

                    if (lib == null) {
                        // The natives jar is looked for first in ./lib under the working
                        // directory, then as any class-path entry whose text contains the jar
                        // name.
                        final String jarName = "jhdf5-natives-" + StringVersion.getHdfVersionString() + "-" + os + "-"
                                + arch + ".jar";
                        final File file = new File('.' + File.separator + "lib" + File.separator + jarName);
                        if (file.exists()) {
                            logger.trace("native library {} exists", file);
                            lib = extractLibraryFromJar(file, versionedFolder.toFile(), libraryName);
                        } else {
                            logger.trace("searching for native library");
                            final String classPath = System.getProperty("java.class.path");
                            if (classPath.contains(jarName)) {
                                // The limit of -1 keeps empty entries, which cannot match the jar
                                // name anyway.
                                final String[] classes = classPath.split(File.pathSeparator, -1);
                                for (final String clazz : classes) {
                                    if (clazz.contains(jarName)) {
                                        lib = extractLibraryFromJar(new File(clazz), versionedFolder.toFile(), libraryName);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    logger.trace("lib {}", lib);
                    if (lib != null) {
                        String fullLibPath;
                        try {
                            // The canonical path is preferred, and the absolute path is the
                            // fallback if it cannot be resolved.
                            fullLibPath = lib.getCanonicalPath();
                        } catch (final IOException ignored) {
                            fullLibPath = lib.getAbsolutePath();
                        }
                        // The property is set before loading, so a failed load is only logged and
                        // the path stays recorded.
                        System.setProperty("hdf.hdf5lib.H5.hdf5lib", fullLibPath);
                        try {
                            logger.info("loading library {}", fullLibPath);
                            System.load(fullLibPath);
                        } catch (final Throwable e) {
                            logger.error(e.getMessage(), e);
                        }
                    }
                }
            }
        } else {
            // A preset library path is not loaded here; only its folder is put in front of
            // java.library.path.
            final File file = new File(hdf5lib);
            if (file.exists()) {
                System.setProperty("java.library.path",
                        file.getParent() + File.pathSeparatorChar + System.getProperty("java.library.path"));
                logger.trace("prepend {} to java library path", file.getParent());
            } else {
                logger.warn("hdf5 lib does not exist in {}", file);
            }
        }
    }

    /**
     * Extracts every jar entry into extractFolder under its entry path and returns the last file
     * whose name contains libraryName. It returns null if no such file exists, or whatever was
     * found before an IOException.
     */
    private static File extractLibraryFromJar(final File jar, final File extractFolder, final String libraryName) {
        File libraryFile = null;

        logger.debug("extracting {} to {}", jar, extractFolder);
        try (final JarFile jarFile = new JarFile(jar)) {
            final Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                final JarEntry entry = entries.nextElement();
                File jFile = new File(extractFolder, entry.getName());

                if (!jFile.exists()) {
                    jFile.getParentFile().mkdirs();
                }
                if (entry.isDirectory()) {
                    continue;
                }

                try (InputStream input = jarFile.getInputStream(entry);
                     OutputStream out = new BufferedOutputStream(new FileOutputStream(jFile))) {
                    while (input.available() > 0) {
                        out.write(input.read());
                    }
                    out.flush();
                }
                // Any entry containing the name counts, so a later match replaces an earlier one.
                if (entry.getName().contains(libraryName)) {
                    libraryFile = jFile;
                }
            }
        } catch (final IOException ioe) {
            logger.error(ioe.getMessage(), ioe);
        }
        return libraryFile;
    }

    /**
     * True only for an existing, readable file; null gives false.
     */
    public static boolean isLegalResultFile(final File file) {
        return file != null && file.exists() && file.canRead();
    }

    public static void allowW5P(final boolean allow) {
        WufiUtils.allowW5P = allow;
    }

    public static boolean allowW5P() {
        return WufiUtils.allowW5P;
    }


    /**
     * A space between date and time is replaced by 'T', so "date time" and ISO "dateTtime" both
     * parse. Any other form throws DateTimeParseException.
     */
    public static LocalDateTime parseDateTime(final String dateTime) {
        final String dt = dateTime.replace(' ', 'T');
        return LocalDateTime.parse(dt, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    /**
     * Files are deleted as they are visited, and each folder after its contents, so the tree
     * empties from the bottom up; the first failed delete stops the walk with an IOException.
     */
    private static void deleteFolderRecursively(final Path directory) throws IOException {
        Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) throws IOException {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

}
