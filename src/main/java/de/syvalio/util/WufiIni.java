package de.syvalio.util;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Settings shared with the other programs of the suite, read from their ini file.
 * <p>
 * The file is {@code <program data>/WUFI.ini} unless the system property {@value #INI_PROPERTY}
 * names another one. In it, key {@value #POST_PROCESSOR_KEY} of section
 * {@value #POST_PROCESSOR_SECTION} holds the folder of the post-processing programs, for example
 * <pre>
 * [PostProcessor]
 * Path=C:\Program Files (x86)\WUFI\PostProcessor
 * </pre>
 */
public final class WufiIni {

    private static final String INI_PROPERTY = "wufi.ini";
    private static final String POST_PROCESSOR_SECTION = "PostProcessor";
    private static final String POST_PROCESSOR_KEY = "Path";

    private WufiIni() {
        // only static utility methods
    }

    /**
     * @return the folder of the post-processing programs; without an entry in the ini file the
     * folder PostProcessor in the program folder
     */
    public static Path postProcessorPath() {
        final String folder = new IniReader(iniPath()).getValue(POST_PROCESSOR_SECTION, POST_PROCESSOR_KEY);
        if (folder != null && !folder.trim().isEmpty()) {
            return Paths.get(folder.trim());
        }
        return FindPath.getWufiProgramFiles().resolve(POST_PROCESSOR_SECTION);
    }

    private static Path iniPath() {
        final String ini = System.getProperty(INI_PROPERTY);
        if (ini != null) {
            return Paths.get(ini);
        }
        return FindPath.getWufiProgramData().resolve("WUFI.ini");
    }
}
