/*
 * Parses an ini file once in the constructor into a map from section name to a key-value map,
 * which getSection and getValue then read. A missing file yields no sections. An IOException
 * prints its trace, and the entries read before it are kept.
 */
package de.syvalio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Provide convenience methods to read values from ini files.
 */
public class IniReader {

    private Map<String, Map<String, String>> sections = new HashMap<>(8);

    public IniReader(@NotNull File file) {
        if (file.exists()) {
            String line;
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String section = "";
                Map<String, String> currentSection = new HashMap<>(8);
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Lines are trimmed first, so an indented header still starts a section.
                    // Entries before any header go under an empty section name.
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = line.substring(1, line.length() - 1);
                        currentSection = new HashMap<>(8);
                        continue;
                    }

                    // Splits at the first = only and does not trim around it. So a=b=c gives key a
                    // and value b=c, while a = b gives key "a " and value " b".
                    String[] split = line.split("=", 2);
                    if (split.length == 2) {
                        currentSection.put(split[0], split[1]);
                        // A section is registered only once it holds a key, so a header with no
                        // entries is absent. A repeated header starts a new map that replaces the
                        // earlier one and its keys.
                        sections.put(section, currentSection);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public IniReader(@NotNull Path path) {
        this(path.toFile());
    }

    public Map<String, String> getSection(String sectionName) {
        Map<String, String> m = sections.get(sectionName);
        if (m != null) {
            return Collections.unmodifiableMap(m);
        } else {
            return Collections.emptyMap();
        }
    }

    public String getValue(String sectionName, String key) {
        Map<String, String> section = sections.get(sectionName);
        if (section != null) {
            return section.get(key);
        } else {
            return null;
        }
    }
}
