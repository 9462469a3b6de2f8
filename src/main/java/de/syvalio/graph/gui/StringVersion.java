/*
 * Reads version.properties from the class's own package once, when the class loads, into a
 * singleton. It exposes the raw version text, a parsed semantic version, an HDF version text, and
 * a JavaFX flag saying whether the version should be shown. A missing resource or a read error
 * leaves the texts at "Version not found".
 */
package de.syvalio.graph.gui;

import com.github.zafarkhaja.semver.ParseException;
import com.github.zafarkhaja.semver.Version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class StringVersion {
    /**
     * Created eagerly at class initialisation, so every static accessor finds the loaded values.
     */
    private static final StringVersion instance = new StringVersion();

    private final String versionString;
    private final Version version;
    private final String hdfVersionString;
    /**
     * Starts true. TitleVersion binds to this property, so changing it updates the window title.
     */
    private BooleanProperty showVersion = new SimpleBooleanProperty(true);

    private StringVersion() {
        Properties prop = new Properties();
        try {
            // The relative resource name resolves next to this class. A missing file gives a null
            // stream and an empty Properties, not an exception.
            try (InputStream in = StringVersion.class.getResourceAsStream("version.properties")) {
                if (in != null) {
                    prop.load(in);
                }
            }
        } catch (IOException e) {
            // ignore
        }
        String version;
        version = prop.getProperty("version", "Version not found");
        versionString = version;
        hdfVersionString = prop.getProperty("hdfVersion", "Version not found");
        // Only the parsed version drops the build suffix: "2.3.1-IB5" parses as 2.3.1, while
        // getVersionString still returns the full text. "-IB" is checked before "-FB".
        if (versionString.contains("-IB")) {
            version = versionString.substring(0, versionString.indexOf("-IB"));
        } else if (versionString.contains("-FB")) {
            version = versionString.substring(0, versionString.indexOf("-FB"));
        }
        // The version stays null when the text cannot be parsed, so callers of getVersion must
        // handle null.
        Version parsed = null;
        try {
            parsed = Version.valueOf(version);
        } catch (ParseException e) {
            // the fallback text is no version, so getVersion returns null
        }
        this.version = parsed;
    }

    protected static BooleanProperty showVersion() {
        return instance.showVersion;
    }

    public static String getVersionString() {
        return instance.versionString;
    }

    public static Version getVersion() {
        return instance.version;
    }

    public static void showVersion(boolean showVersion) {
        instance.showVersion.set(showVersion);
    }

    public static String getHdfVersionString() {
        return instance.hdfVersionString;
    }
}
