/*
 * Builds the application title as a chain of JavaFX bindings from a prefix, a name and the version
 * text. A singleton holds the properties, and static accessors let other code set the prefix and
 * name or bind to the title. The title updates whenever the prefix, the name or the show-version
 * flag in StringVersion changes.
 */
package de.syvalio.graph.gui;

import static javafx.beans.binding.Bindings.concat;
import static javafx.beans.binding.Bindings.when;

import javafx.beans.binding.StringExpression;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class TitleVersion {
    private static final TitleVersion instance = new TitleVersion();

    private final StringProperty prefix;
    private final StringProperty name;
    private final StringProperty version;
    private final StringExpression nameVersion;
    /**
     * Derived from the other properties and never set directly.
     */
    private final StringExpression title;

    /**
     * With name "Graph", version "1.2" and prefix "data.xml", the title is "data.xml - Graph 1.2".
     * With the version hidden it is "data.xml - Graph", and with an empty prefix it is just "Graph
     * 1.2". The empty checks avoid stray separators.
     */
    private TitleVersion() {
        prefix = new SimpleStringProperty();
        name = new SimpleStringProperty();

        // show version binding
        version = new SimpleStringProperty();
        // The version text is read once here as a constant; only the show flag is observed. It
        // switches between that text and an empty string.
        StringExpression versionExpression = when(StringVersion.showVersion()).then(StringVersion.getVersionString()).otherwise("");
        // Bound, so the version follows the show flag; the empty string when hidden is what drops
        // the version from the title.
        version.bind(versionExpression);

        // name + version
        nameVersion = when(version.isEmpty())
                .then(name)
                .otherwise(concat(name, " ", version));

        // prefix + name + version
        title = when(prefix.isEmpty())
                .then(nameVersion)
                .otherwise(concat(prefix, " - ", nameVersion));
    }

    public static StringProperty prefix() {
        return instance.prefix;
    }

    public static StringProperty name() {
        return instance.name;
    }

    static StringProperty version() {
        return instance.version;
    }

    public static StringExpression title() {
        return instance.title;
    }

    public static String getPrefix() {
        return instance.prefix.get();
    }

    public static void setPrefix(String value) {
        instance.prefix.set(value);
    }

    public static String getName() {
        return instance.name.get();
    }

    public static void setName(String value) {
        instance.name.set(value);
    }

    public static String getVersion() {
        return instance.version.get();
    }

    public static String getTitle() {
        return instance.title.get();
    }
}
