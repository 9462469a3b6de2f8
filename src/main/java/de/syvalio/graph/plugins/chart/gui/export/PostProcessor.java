/*
 * Describes external post-processor programs that exported chart data can be opened in. Each
 * constant works out, when the enum is first loaded, where its program lives: from the "ExeName"
 * entry of its ini section, or else from a default folder. It also builds a temp file base name
 * that is unique per process and loads an optional bundled icon. Callers use the path to launch
 * the program and the temp paths to write the data and XML files. The root name serves both as the
 * XML root element and as the export command string that parseExportDataCommand maps back.
 */
package de.syvalio.graph.plugins.chart.gui.export;

import de.syvalio.graph.main.util.WufiUtils;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.IniReader;
import de.syvalio.util.OSUtil;
import de.syvalio.util.WufiIni;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.Nullable;

public enum PostProcessor {
    WUFI_BIO(2, "WUFIBio", "WUFI-Bio", "WUFI®-Bio"),
    WUFI_CORR(4, "WUFICorr", "WUFI-Corr", "WUFI®-Corr"),
    WUFI_VTT(3, "WUFIVTT", "WUFI-VTT", "WUFI® Mould Index VTT");

    private final Path path;
    private final String xmlRootName;
    private final String tempFileName;
    private final String name;
    private final Icon icon;

    /**
     * Constructor for all PostProcessors.
     *
     * @param id         the ID to check for the .ini
     * @param folderName the name of the folder of the post processor below the post processor path
     * @param rootName   the name of the root in the .xml specification
     */
    PostProcessor(int id, String folderName, String rootName, String name) {
        this.xmlRootName = rootName;
        this.name = name;

        IniReader ini = WufiUtils.getPostProcessorIni(id);
        String exeName = ini.getValue("ID_" + id, "ExeName");
        if (exeName != null) {
            this.path = Paths.get(exeName);
        } else {
            // Default layout is <postProcessorPath>/<folderName>/<folderName>.exe, e.g.
            // WUFIBio/WUFIBio.exe for WUFI_BIO.
            this.path = WufiIni.postProcessorPath().resolve(folderName).resolve(folderName + ".exe");
        }

        // Appending the process id keeps concurrent instances apart, e.g. "WUFI-Bio" and PID 1234
        // give "WUFI-Bio_1234", so getTempFileName(".xml") yields "WUFI-Bio_1234.xml".
        tempFileName = rootName + '_' + OSUtil.getPID();

        String iconName = ini.getValue("ID_" + id, "Icon");
        if (iconName != null) {
            Paths.get(iconName);
        } else {
            path.resolveSibling(folderName + ".ico");
        }

        URL url = PostProcessor.class.getResource("/de/syvalio/graph/main/gui/res/" + folderName + ".png");
        // A missing PNG resource leaves icon null, which getIcon passes on.
        if (url != null) {
            icon = new ImageIcon(url);
        } else {
            icon = null;
        }
    }

    public Path getPath() {
        return path;
    }

    /**
     * Only checks that the file exists, not that it can be run.
     */
    public boolean isInstalled() {
        return Files.exists(this.path);
    }

    public String rootName() {
        return xmlRootName;
    }

    public String openWith() {
        return Translator.translate("export.file.postProcessor.start", new Object[]{name});
    }

    public String exportDataCommand() {
        return xmlRootName;
    }

    @Nullable
    public static PostProcessor parseExportDataCommand(String exportDataCommand) {
        // Compares against each root name; an unknown or null command matches none and yields
        // null.
        for (PostProcessor postProcessor : values()) {
            if (Objects.equals(postProcessor.exportDataCommand(), exportDataCommand)) {
                return postProcessor;
            }
        }
        return null;
    }

    public Path getTempFilePath(String extension) {
        return WufiUtils.getGraphTempPath().resolve(getTempFileName(extension));
    }

    public String getTempFileName(String extension) {
        return tempFileName + extension;
    }

    @Nullable
    public Icon getIcon() {
        return icon;
    }
}
