/*
 * Starts the graph application. At class load it sets the look and feel and registers the icon
 * font. main then logs runtime details, parses the command line, fixes locale and time zone, and
 * stops if another instance runs. Next it builds the application, main window and plugins on the
 * Swing event thread and loads the configuration. Finally it hands the parsed arguments to
 * newActivation, which opens files and templates or prints help. The class is a FileLock and its
 * own SingleInstanceListener; the other newActivation overload reparses string arguments.
 */
package de.syvalio.graph.main;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.theme.LightGray;
import com.jgoodies.looks.windows.WindowsLookAndFeel;
import com.sanityinc.jargs.CmdLineParser;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigFactory;

import de.syvalio.graph.gui.StringVersion;
import de.syvalio.graph.main.core.GraphicApplication;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.gui.main.dk.MainDK;
import de.syvalio.graph.main.gui.main.pr.MainPR;
import de.syvalio.graph.main.plugins.IPluginApplication;
import de.syvalio.graph.main.util.WufiUtils;
import de.syvalio.graph.main.util.guiutil.ExceptionHandler;
import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.graph.main.util.help.MyHelpContentViewerUI;
import de.syvalio.graph.name.NameLookup;
import de.syvalio.graph.plugins.chart.ChartPlugin;
import de.syvalio.graph.plugins.chart.core.chart.et.Series;
import de.syvalio.graph.plugins.isoline.ISOLinePlugin;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.JGoodiesPatcher;
import de.syvalio.util.FindPath;
import de.syvalio.util.OSUtil;
import de.syvalio.util.SingleInstanceListener;
import de.syvalio.util.mutex.FileLock;

import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.embed.swing.JFXPanel;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.xml.parsers.ParserConfigurationException;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class MainGraphic extends FileLock implements SingleInstanceListener {
    private static final Logger logger = LoggerFactory.getLogger(MainGraphic.class);

    /**
     * After locale setup, a default language outside this list is replaced by English.
     */
    private static final Collection<String> ALLOWED_LANGUAGES = Stream
            .of("en", "de", "ja", "ko", "fr", "da")
            .collect(Collectors.toList());

    /**
     * Created during class initialisation. The constructor registers the listener and names the
     * FileLock file after this process id.
     */
    private static final MainGraphic instance = new MainGraphic();

    private static final String defaultConfigFile = "wufigraph.xml";

    /**
     * Each getParser call creates new option objects and stores them here. A parser can only be
     * read with the options from its own getParser call, since values are looked up by option
     * object.
     */
    private static CmdLineParser.Option<String> cmdName;
    private static CmdLineParser.Option<String> cmdWufi;
    private static CmdLineParser.Option<String> cmdTemplate;
    private static CmdLineParser.Option<String> cmdFile;
    private static CmdLineParser.Option<Boolean> cmdSilent;
    private static CmdLineParser.Option<String> cmdProject;
    private static CmdLineParser.Option<Boolean> cmdHelp1;
    private static CmdLineParser.Option<Boolean> cmdHelp2;
    private static CmdLineParser.Option<Boolean> cmdVersion;
    private static CmdLineParser.Option<String> cmdLang;
    private static CmdLineParser.Option<Boolean> cmdNoMutex;

    /**
     * Lock file handed to isRunning to detect a running instance.
     */
    private static File lockFile = FindPath.getWufiGraphPath().resolve("WUFIGraph.lck").toFile();

    private static GraphicApplication appl;
    private static ExceptionHandler handler;
    private static MainDK dk;
    private static MainPR pr;

    static {
        try {
            // only set the look and feel if none is given on the command line
            String s = System.getProperty("swing.defaultlaf");
            if (s == null) {
                JGoodiesPatcher.looks();
                UIManager.setLookAndFeel(new WindowsLookAndFeel());
                PlasticLookAndFeel.setPlasticTheme(new LightGray());
            }
        } catch (UnsupportedLookAndFeelException e) {
            logger.error(e.getLocalizedMessage(), e);
        }
        // The icon font is registered before any window that could use its icons is built.
        IconFontSwing.register(FontAwesome.getIconFont());
    }

    private MainGraphic() {
        super(
                FindPath.getWufiGraphPath().resolve("WUFIGraph.arg." + OSUtil.getPID()).toFile()
        );
        // The shutdown hook unregisters the same listener that is registered here.
        addSingleInstanceListener(this);

        Runtime.getRuntime().addShutdownHook(new Thread(
                () -> removeSingleInstanceListener(this)
        ));
    }

    public static void main(String[] args) {
        logger.info("Starting WUFIGraph {}:\nJRE: {} {}\nJVM: {} by {}",
                StringVersion.getVersionString(),
                System.getProperty("java.runtime.version"),
                System.getProperty("os.arch"),
                ManagementFactory.getRuntimeMXBean().getVmName(),
                ManagementFactory.getRuntimeMXBean().getVmVendor());

        logger.debug("args: {}", Arrays.toString(args));
        // On any exit, including the System.exit calls below, name lookup stops, the instance lock
        // is released and Series is shut down.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            NameLookup.stop();
            instance.releaseLock();
            Series.shutdown();
        }));

        // Creating a JFXPanel starts the JavaFX runtime, which JavaFX-based parts such as the
        // title bindings need.
        new JFXPanel(); // init javafx
        handler = new ExceptionHandler();
        try {
            WufiUtils.setJHDFProperty();

            UIDefaults table = UIManager.getDefaults();
            // Maps the "HelpContentViewerUI" key to the custom class, so the help viewer uses it.
            Object[] uiDefaults = {"HelpContentViewerUI", MyHelpContentViewerUI.class.getCanonicalName()};
            table.putDefaults(uiDefaults);

            CmdLineParser parser = getParser(args);
            // A language given by -l or --language, for example "de", becomes the default locale
            // before translation is set up.
            String language = parser.getOptionValue(cmdLang, "");
            if (!language.isEmpty()) {
                Locale locale = Locale.forLanguageTag(language);
                if (null != locale) {
                    setLocale(locale);
                }
            }
            // Sets GMT as the default time zone for the whole JVM.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));

            Locale aLocale = Locale.getDefault();
            // Thai in Thailand, and any language not in ALLOWED_LANGUAGES, falls back to English.
            // This also overrides a -l option: "-l es" ends in English.
            if (Objects.equals("th", aLocale.getLanguage()) && Objects.equals("TH", aLocale.getCountry())) {
                setLocale(Locale.ENGLISH);
            } else {
                if (!ALLOWED_LANGUAGES.contains(aLocale.getLanguage())) {
                    setLocale(Locale.ENGLISH);
                }
            }
            // Initialised only after the locale is final, so translations use the chosen language.
            Translator.initTranslator("de.syvalio.graph.main.core.translation.WufiGraph", Locale.getDefault());

            NameLookup.start();

            // Unless --nomutex is given, a running instance ends this one with exit code 0. The
            // shutdown hook then stops the name lookup that was already started.
            if (!parser.getOptionValue(cmdNoMutex, false) && isRunning(args, lockFile)) {
                logger.info("already running");
                System.exit(0);
            }

            appl = new GraphicApplication(handler);
            dk = new MainDK(appl);

            // invokeAndWait builds the window and plugins on the event thread and blocks. Because
            // of this, pr is set and visible before newActivation runs.
            SwingUtilities.invokeAndWait(() -> {
                pr = new MainPR(dk);
                IPluginApplication pappl = appl.getPluginApplication(pr.getIStatusBar());
                appl.registerPlugin(new ChartPlugin(pappl));
                appl.registerPlugin(new ISOLinePlugin(pappl));

                // An older XML configuration is converted once, then renamed to ".bak",
                // overwriting any earlier backup, so later starts skip it. A failure exits with
                // -1.
                Path userConfigFile = FindPath.getWufiGraphPath().resolve(defaultConfigFile);
                if (Files.exists(userConfigFile)) {
                    try {
                        appl.convertOldConfig(userConfigFile.toString());
                        Files.move(userConfigFile, userConfigFile.resolveSibling(userConfigFile.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
                    } catch (ParserConfigurationException | IOException | SAXException e1) {
                        handler.processException(e1);
                        System.exit(-1);
                    }
                }
                try {
                    // Any failure while loading the configuration is reported and exits with -1.
                    Config config = config();
                    appl.loadConfig(config);
                    // The menus were built before the plugins were registered; this fills them.
                    dk.setTreeSelection(null);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    handler.processException(e1);
                    System.exit(-1);
                }

                pr.activateHelpMenu(JHelpAction.HelpActive);

                pr.pack();
                // Places the window on the saved monitor before maximising it there.
                GuiUtil.adjustScreen(appl.getMainConfig().getMonitorId(), pr);
                pr.setExtendedState(JFrame.MAXIMIZED_BOTH);
                pr.setVisible(true);
            });

            instance.newActivation(parser);

        } catch (Exception e) {
            // Any exception during startup, including one wrapped by invokeAndWait, is reported
            // and exits with -1.
            handleException(e, handler);
        }
    }

    /**
     * Layers the user's graph configuration over ConfigFactory.load() defaults. An unparsable file
     * is deleted and parsed again; the missing file then gives an empty configuration, leaving
     * only the defaults. If deletion fails, only the defaults are returned.
     */
    private static Config config() {
        File file = FindPath.getUserConfigGraph();
        try {
            return ConfigFactory
                    .parseFile(file)
                    .withFallback(ConfigFactory.load());
        } catch (ConfigException e) {
            logger.info("failed to load config from {}", file, e);
            if (file.delete()) {
                return ConfigFactory
                        .parseFile(file)
                        .withFallback(ConfigFactory.load());
            } else {
                logger.warn("cannot remove {}", file);
                return ConfigFactory.load();
            }
        }
    }

    /**
     * Null until main's event-thread block has created the main window.
     */
    public static Window getRootWindow() {
        return pr;
    }

    /**
     * Sets the default locale for the JVM and for Swing components and clears cached bundles so
     * they reload in the new locale. It then loads the AWT resource bundle again and stores it in
     * Toolkit's static field by reflection, so AWT texts follow the locale. A failure there is
     * ignored, and the locale stays set.
     */
    private static void setLocale(Locale locale) {
        Locale.setDefault(locale);
        JComponent.setDefaultLocale(locale);
        ResourceBundle.clearCache();
        try {
            Field resources = Toolkit.class.getDeclaredField("resources");
            resources.setAccessible(true);
            final ResourceBundle rb;
            rb = ResourceBundle.getBundle("sun.awt.resources.awt");
            resources.set(null, rb);
            resources.setAccessible(false);
        } catch (Exception xej) {
            // ignore this
        }
    }

    /**
     * Defines the options on a new parser, stores them in the static fields and parses a copy of
     * the arguments.
     */
    private static CmdLineParser getParser(String[] args) {
        CmdLineParser parser = new CmdLineParser();
        cmdName = parser.addStringOption("name");
        cmdWufi = parser.addStringOption('w', "wufi");
        cmdTemplate = parser.addStringOption('t', "template");
        cmdFile = parser.addStringOption('f', "file");
        cmdSilent = parser.addBooleanOption('s', "silent");
        cmdProject = parser.addStringOption('p', "project");
        cmdHelp1 = parser.addBooleanOption('h', "help");
        cmdHelp2 = parser.addBooleanOption("?");
        cmdVersion = parser.addBooleanOption('v', "version");
        cmdLang = parser.addStringOption('l', "language");
        cmdNoMutex = parser.addBooleanOption("nomutex");
        // Replace Windows parameter prefix / with -
        String[] params = Arrays.copyOf(args, args.length);
        for (int i = 0; i < params.length; i++) {
            String param = params[i];
            // Only on Windows, where the separator is a backslash: "/f" becomes "-f" and "/file"
            // becomes "--file". A lone "/" is left as is.
            if (File.separatorChar == '\\' && param.startsWith("/") && param.length() > 1) {
                String substring = param.substring(1);
                if (param.length() == 2) {
                    params[i] = "-" + substring;
                } else {
                    params[i] = "--" + substring;
                }
            }
        }
        try {
            // A parse error is only logged. The parser is still returned, and option reads then
            // yield what it holds or the given defaults.
            parser.parse(params);
        } catch (CmdLineParser.OptionException e) {
            logger.error(e.getLocalizedMessage(), e);
        }
        return parser;
    }

    /**
     * Reports through the handler, then ends the JVM with -1, which runs the shutdown hooks.
     */
    private static void handleException(Exception e, IExceptionHandler handler) {
        handler.processException(e);
        System.exit(-1);
    }

    @Override
    public void newActivation(String[] args) {
        newActivation(getParser(args));
    }

    @Override
    public void newActivation(CmdLineParser parser) {

        List<File> resultFiles = new ArrayList<>();
        List<File> projectFiles = new ArrayList<>();

        boolean silent = parser.getOptionValue(cmdSilent, Boolean.FALSE);
        // Help prints a translated usage text to standard output and then exits through dk. dk
        // must therefore already exist, as it does once main has built it.
        if (parser.getOptionValue(cmdHelp1, Boolean.FALSE)
                || parser.getOptionValue(cmdHelp2, Boolean.FALSE)) {
            String sep = System.getProperty("line.separator");
            StringBuilder sb = new StringBuilder(1024);
            sb.append(Translator.translate("console.help.usage")).append(sep)
                    .append("-f,\t--file\t\t").append(Translator.translate("console.help.file")).append(sep)
                    .append("-h,\t--help\t\t").append(Translator.translate("console.help.help")).append(sep)
                    .append("-p,\t--project\t").append(Translator.translate("console.help.project")).append(sep)
                    .append("-s,\t--silent\t").append(Translator.translate("console.help.silent")).append(sep)
                    .append("-t,\t--template\t").append(Translator.translate("console.help.template")).append(sep)
                    .append("\t--version\t").append(Translator.translate("console.help.version")).append(sep);
            System.out.print(sb);
            dk.exitNow();
        }
        if (parser.getOptionValue(cmdVersion, Boolean.FALSE)) {
            System.out.println(MainPR.nameVersion());
            dk.exitNow();
        }
        try {
            Collection<String> templates = parser.getOptionValues(cmdTemplate);

            // More than one -t throws an IllegalArgumentException, which the IOException catch
            // does not handle. From main it ends in handleException and exit -1.
            int templatesSize = templates.size();
            if (templatesSize > 1) {
                throw new IllegalArgumentException("Only one template file allowed");
            }

            String template;
            if (templatesSize == 1) {
                // The template path is made canonical here; an IOException from that is only
                // logged, and nothing is opened.
                template = new File(templates.iterator().next()).getCanonicalPath();
            } else {
                template = null;
            }

            // Paths that do not exist are dropped without notice, both for -f and for -p.
            for (String fileName : parser.getOptionValues(cmdFile)) {
                File f = new File(fileName);
                if (f.exists()) {
                    resultFiles.add(f);
                }
            }
            for (String projectFileName : parser.getOptionValues(cmdProject)) {
                File f = new File(projectFileName);
                if (f.exists()) {
                    projectFiles.add(f);
                }
            }

            String wufiFile = parser.getOptionValue(cmdWufi, "");
            String wufiProjectName = parser.getOptionValue(cmdName, "");
            // -w alone counts as another result file. With --name it is opened as a WUFI project
            // further down instead.
            if (!wufiFile.isEmpty() && wufiProjectName.isEmpty()) {
                File f = new File(wufiFile);
                if (f.exists()) {
                    resultFiles.add(f);
                }
            }

            // The file handling is queued on the event thread. It brings the window to front
            // first.
            SwingUtilities.invokeLater(() -> { // to front
                pr.toFront();
                if (silent) {
                    try {
                        // In silent mode the template is applied to every data set of the file,
                        // but only when there is exactly one result file, without a parent, so
                        // nothing is asked. Any failure exits with -1.
                        if (null != template && (resultFiles.size() == 1)) {
                            for (IWufiData data : appl.getFileManager().addFile(resultFiles.get(0))) {
                                appl.getTemplateManager().applyTemplate(template, null, data);
                            }
                        }
                    } catch (Exception e1) {
                        handleException(e1, handler);
                    }
                } else {
                    // With a template and no result file, the template opens alone; with exactly
                    // one, the template is loaded into it. With two or more, neither the template
                    // nor the files are opened.
                    if (null != template) {
                        if (resultFiles.isEmpty()) {
                            dk.openTemplate(template);
                        } else if (resultFiles.size() == 1) {
                            dk.loadTemplate(template, resultFiles.get(0), pr);
                        }
                    } else {
                        // Without a template, all result files open first, then all project files.
                        for (File file : resultFiles) {
                            pr.openResultFile(file);
                        }
                        for (File file : projectFiles) {
                            pr.openProjectFile(file);
                        }
                    }
                    // A named WUFI project opens in every non-silent activation, with or without a
                    // template.
                    if (!wufiFile.isEmpty() && !wufiProjectName.isEmpty()) {
                        dk.openWufiProjectFile(new File(wufiFile), wufiProjectName);
                    }
                }
            });
        } catch (IOException e) {
            logger.error(e.getLocalizedMessage(), e);
        }
    }
}
