/*
 * Builds and runs the application's main window: two selection trees on the left, a working area
 * on the right, a menu bar and a status bar, all driven by the MainDK passed in. The window
 * observes that MainDK, and update runs each MainMessages case on the event thread to rebuild
 * menus, swap the shown component, sync tree selection or ask the user about saving. Menu commands
 * and tree selections go back to MainDK, and file opens and saves run in GuiWorker subclasses.
 * These show a wait cursor and the glass pane until done, then refresh the menu enablement through
 * updateMenuItems.
 */
package de.syvalio.graph.main.gui.main.pr;

import de.syvalio.graph.gui.StringVersion;
import de.syvalio.graph.gui.TitleVersion;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.main.gui.config.WindowPositionConfig;
import de.syvalio.graph.main.gui.main.dk.MainConsumer;
import de.syvalio.graph.main.gui.main.dk.MainDK;
import de.syvalio.graph.main.gui.main.dk.MainMessages;
import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.main.util.WufiUtils;
import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.main.util.guiutil.filefilter.ProjectFiles;
import de.syvalio.graph.main.util.guiutil.filefilter.ProjectFilesCompatibility;
import de.syvalio.graph.main.util.guiutil.filefilter.TemplateFiles;
import de.syvalio.graph.main.util.guiutil.filefilter.TemplateFilesDeprecated;
import de.syvalio.graph.main.util.guiutil.menu.CustomMenu;
import de.syvalio.graph.main.util.guiutil.menu.CustomMenuItem;
import de.syvalio.graph.main.util.guiutil.menu.Menu;
import de.syvalio.graph.main.util.guiutil.menu.SubMenuTranslatable;
import de.syvalio.graph.main.util.guiutil.statusbar.IStatusBar;
import de.syvalio.graph.main.util.guiutil.statusbar.StatusBar;
import de.syvalio.graph.main.util.guiutil.tree.ElementTree;
import de.syvalio.graph.main.util.guiutil.tree.model.TreeElementModel;
import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.graph.name.NameLookup;
import de.syvalio.graph.plugins.chart.core.chart.et.ChartTreeElement;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.DefaultColor;
import de.syvalio.util.EdtUtilities;
import de.syvalio.util.gui.FunctionalActionBuilder;
import de.syvalio.util.gui.IconFontSwing;
import de.syvalio.util.gui.IterableAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import jiconfont.icons.FontAwesome;

import org.jdesktop.swingx.JXFrame;
import org.jdesktop.swingx.JXPanel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observer of MainDK. All menu and tree state shown here is re-derived from MainDK after each
 * notification or worker completion rather than kept locally.
 */
public class MainPR extends JXFrame implements Observer
{

  private static final long serialVersionUID = -6379077218613101711L;
  private static final Logger logger = LoggerFactory.getLogger(MainPR.class);

  /**
   * Starting width in pixels shared by the left split pane, the user tree scroll pane and its hint
   * panel; the left split pane's minimum width is this value minus 50, so 200.
   */
  private static final int INITIAL_LEFT_PANEL_WIDTH = 250;

  private final JPanel workingArea;
  private final ElementTree treeSystem;
  private final ElementTree treeUser;
  private final MainDK dk;
  /**
   * Alias for this frame so inner and anonymous classes, where this means the inner object, can
   * pass the frame as dialog owner and glass pane source.
   */
  private final JXFrame jxFrame = this;

  private JPanel userPanel;
  private JPanel systemPanel;
  private CustomMenu newMenu;
  private CustomMenu currentMenu;
  private JMenu lastUsed;
  private JMenuItem closeFileMenu;
  private JMenuItem closeProjectMenu;
  private JMenuItem saveProjectMenu;
  private JMenuItem saveProjectAsMenu;
  private JMenuItem printSelectedMenu;
  private StatusBar statusBar;
  private JLayeredPane userLayerPane;
  private JPanel userTreeNotificationPanel;
  private JLabel labelSystemTree;
  private JLabel labelUserTree;
  private JMenuBar menuBar;

  /**
   * Static tree models shared with any code that refers to them; update compares a TreePath's
   * first component with the USER_TREE_MODEL root to decide which tree a path belongs to.
   */
  public static final TreeElementModel SYSTEM_TREE_MODEL = new TreeElementModel(new DefaultMutableTreeNode("systemRoot"));
  public static final TreeElementModel USER_TREE_MODEL = new TreeElementModel(new DefaultMutableTreeNode("userRoot"));

  /**
   * Static trees bound to the models above; the constructor adds its listeners to these shared
   * instances rather than creating new trees.
   */
  public static final ElementTree SYSTEM_TREE = new ElementTree(SYSTEM_TREE_MODEL, "trHauptfensterMainWindow_pre:sec:resultFiles");
  public static final ElementTree USER_TREE = new ElementTree(USER_TREE_MODEL, "trHauptfensterMainWindow_pre:sec:userDefined");


  /**
   * Generates the Dialog containing all parts.
   * 
   * @param mainDK
   *          The DK containing the corresponding data
   */
  public MainPR(MainDK mainDK)
  {
    // Makes popup menus heavyweight so they paint above heavyweight components in the working area
    // instead of being hidden behind them.
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);

    GuiUtil.setIconImage(this);

    this.dk = mainDK;

    // The listener is registered before setName so the name change and every later prefix change
    // reach setTitle.
    TitleVersion.title().addListener((observable, oldValue, newValue) -> setTitle((String) newValue));
    TitleVersion.setName("WUFI® Graph");

    // From here on, MainDK notifications arrive in update; they may come before layout is
    // finished, but update only runs once the constructor's caller releases the event thread.
    dk.addObserver(this);
    // Changes the shared look-and-feel input map for buttons, so Enter presses and releases any
    // focused button that uses this map, not only buttons in this window.
    InputMap im = (InputMap) UIManager.get("Button.focusInputMap");
    im.put(KeyStroke.getKeyStroke("ENTER"), "pressed");
    im.put(KeyStroke.getKeyStroke("released ENTER"), "released");

    // One listener instance serves both trees; valueChanged tells them apart by the event source.
    TreeListener tl = new TreeListener();
    treeSystem = SYSTEM_TREE;
    treeSystem.addTreeSelectionListener(tl);
    // The system tree fires missingData with the IDataLocation whose file could not be found, and
    // the handler lets the user pick a replacement file.
    PropertyChangeListener treeSystemChangeListener = evt -> showFileSelection((IDataLocation) evt.getNewValue());
    treeSystem.addPropertyChangeListener("missingData", treeSystemChangeListener);

    treeUser = USER_TREE;
    treeUser.addTreeSelectionListener(tl);

    workingArea = new JXPanel();

    // Must run before dk.setStatusBar below, because it creates the statusBar field.
    setLayoutAndComponents();

    Action escapeAction = new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        dk.cancelCalculations();
      }
    };
    // Escape is bound on the content pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it cancels
    // running calculations whenever focus is anywhere inside the window; the Integer key only has
    // to match between input map and action map.
    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    JPanel content = (JPanel) jxFrame.getContentPane();
    content.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, KeyEvent.VK_ESCAPE);
    content.getActionMap().put(KeyEvent.VK_ESCAPE, escapeAction);

    dk.setStatusBar(statusBar);

    // Records the monitor the window is on after every move, so the stored configuration follows
    // the window across screens.
    addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentMoved(ComponentEvent e)
      {
        WindowPositionConfig.monitorNumber().setValue(de.syvalio.gui.util.GuiUtil.getMonitorNumber(e.getComponent()));
      }
    });
  }

  /**
   * Joins the application name and the version string with one space.
   */
  public static String nameVersion()
  {
    return TitleVersion.getName() + ' ' + StringVersion.getVersionString();
  }


  /**
   * Creates every component and the menu bar and installs them in the content pane; it also
   * assigns the panel, label, menu item and statusBar fields that later methods rely on, so it
   * runs once, from the constructor.
   */
  private void setLayoutAndComponents()
  {
    JPanel pmain = new JXPanel();

    GridBagConstraints c = new GridBagConstraints();
    systemPanel = new JXPanel(new GridBagLayout());
    // Fill value 1 is GridBagConstraints.BOTH, so the label and the scroll pane stretch in both
    // directions within their cells.
    c.fill = 1;
    c.insets = new Insets(0, 0, 0, 0);
    c.anchor = GridBagConstraints.CENTER;
    Border labelBorder = BorderFactory.createEmptyBorder(0, 4, 0, 0);
    labelSystemTree = new JTranslatedLabel("maingraphic.label.standard");
    labelSystemTree.setBorder(labelBorder);
    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    systemPanel.add(labelSystemTree, c);
    // Row 2 is used with row 1 left empty; an empty GridBag row takes no space, so the scroll pane
    // sits directly under the label and takes all extra space through its weights.
    c.gridx = 0;
    c.gridy = 2;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 1.0;
    c.weighty = 1.0;
    JScrollPane jsp1 = new JScrollPane(treeSystem, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    systemPanel.add(jsp1, c);

    userPanel = new JXPanel();
    userPanel.setLayout(new BorderLayout());

    labelUserTree = new JTranslatedLabel("maingraphic.label.userdefined");
    labelUserTree.setBorder(labelBorder);
    userPanel.add(labelUserTree, BorderLayout.PAGE_START);

    // Layered pane with null layout, so its two children keep only the bounds set here and in the
    // resize listener below; the hint panel and the tree scroll pane overlap and update decides
    // which is in front.
    userLayerPane = new JLayeredPane();

    userTreeNotificationPanel = new JPanel();
    userTreeNotificationPanel.setLayout(new BoxLayout(userTreeNotificationPanel, BoxLayout.LINE_AXIS));
    userTreeNotificationPanel.setOpaque(false);


    JLabel userTreeNotification = new JTranslatedLabel("label.rightClick.here");
    userTreeNotification.setEnabled(false);
    userTreeNotification.setHorizontalAlignment(SwingConstants.CENTER);
    userTreeNotification.setVerticalAlignment(SwingConstants.CENTER);
    userTreeNotification.setPreferredSize(new Dimension(INITIAL_LEFT_PANEL_WIDTH, 50));
    userTreeNotificationPanel.add(Box.createHorizontalGlue());
    userTreeNotificationPanel.add(userTreeNotification);
    userTreeNotificationPanel.add(Box.createHorizontalGlue());

    // Placeholder bounds until the first resize event replaces them with the real size.
    userTreeNotificationPanel.setBounds(5, 5, INITIAL_LEFT_PANEL_WIDTH, 100);
    userLayerPane.add(userTreeNotificationPanel, Integer.valueOf(1));

    userLayerPane.setLayout(null);
    userLayerPane.setBackground(Color.BLUE);

    JScrollPane jspUser = new JScrollPane(treeUser, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    jspUser.setBounds(0, 0, INITIAL_LEFT_PANEL_WIDTH, 500);

    userLayerPane.add(jspUser, Integer.valueOf(1));
    userPanel.add(userLayerPane, BorderLayout.CENTER);


    // Vertical split between the system tree panel on top and the scrolled user panel below; its
    // preferred width decides the starting width of the left side.
    JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    sp.setDividerSize(4);
    Dimension dimSp = new Dimension(INITIAL_LEFT_PANEL_WIDTH, 784);
    sp.setPreferredSize(dimSp);
    sp.setMinimumSize(new Dimension((int) dimSp.getWidth() - 50, 0));
    systemPanel.setPreferredSize(new Dimension(INITIAL_LEFT_PANEL_WIDTH, 400));
    sp.add(systemPanel);
    JScrollPane jsp2 = new JScrollPane(userPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    sp.add(jsp2);
    // Keeps the layered pane's children filling the visible area because the null layout will not
    // do it; for example, a jsp2 height of 384 and a label height of 16 give both children a
    // height of 368 and the system panel's width.
    userLayerPane.addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent e)
      {
        logger.debug("adjusting position");
        jspUser.setBounds(0, 0, systemPanel.getWidth(), jsp2.getHeight() - labelUserTree.getHeight());
        userTreeNotificationPanel.setBounds(0, 0, systemPanel.getWidth(), jsp2.getHeight() - labelUserTree.getHeight());
      }
    });

    pmain.setLayout(new BorderLayout());

    workingArea.setPreferredSize(new Dimension(800, 784));
    workingArea.setLayout(new BorderLayout());
    workingArea.setBackground(Color.LIGHT_GRAY);

    // Left tree area and right working area share one horizontal split with a thin divider.
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    splitPane.setDividerSize(4);
    splitPane.add(sp);
    splitPane.add(workingArea);

    pmain.add(splitPane, BorderLayout.CENTER);

    JMenuItem mi;
    menuBar = new JMenuBar();
    // One FileMenuListener serves all File items that set an action command; the command strings
    // set below must match the ones it compares.
    ActionListener al = new FileMenuListener();
    String fileMenu = Translator.translate("maingraphic.file");
    JMenu page = new JMenu(fileMenu);
    // Mnemonic is the first character of the translated menu title in upper case, so it follows
    // the current language.
    page.setMnemonic((int) fileMenu.toUpperCase().charAt(0));
    page.putClientProperty("HelpID", "trHauptfensterMainWindow_pre:sec:mainFile");
    JHelpAction.setJMenuHelp(page);

    // open Project
    mi = new CustomMenuItem(Translator.translate("maingraphic.menu.file.openproject"), IconFontSwing.buildIcon(FontAwesome.FILE, 16,
      DefaultColor.DEFAULT_ICON_COLOR), true);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
    mi.setMnemonic(KeyEvent.VK_O);
    mi.setActionCommand("openproject");
    mi.addActionListener(al);
    mi.putClientProperty("HelpID", "trHauptfensterMainWindow_pre:sec:mainFile");
    JHelpAction.setJMenuItemHelp(mi);
    page.add(mi);

    // last used files
    lastUsed = new JMenu(Translator.translate("maingraphic.menu.file.lastUsed.title"));
    updateLastUsedMenu();
    page.add(lastUsed);

    // close project
    closeProjectMenu = new FunctionalActionBuilder().translationKey("maingraphic.menu.file.closeproject")
                                                    .iconCode(FontAwesome.TIMES)
                                                    .accelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK))
                                                    .helpId("trHauptfensterMainWindow_pre:sec:mainFile")
                                                    .createMenuItem(event -> closeProject());
    closeProjectMenu.setMnemonic(KeyEvent.VK_C);
    // Close, Save and Save As start disabled; updateMenuItems enables them once MainDK reports a
    // project, files or changes.
    closeProjectMenu.setEnabled(false);
    JHelpAction.setJMenuItemHelp(closeProjectMenu);
    page.add(closeProjectMenu);

    // save project
    saveProjectMenu = new FunctionalActionBuilder().translationKey("maingraphic.menu.file.saveproject")
                                                   .iconCode(FontAwesome.FLOPPY_O)
                                                   .accelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK))
                                                   .helpId("trHauptfensterMainWindow_pre:sec:mainFile")
                                                   .createMenuItem(event -> saveProject());
    saveProjectMenu.setMnemonic(KeyEvent.VK_S);
    saveProjectMenu.setEnabled(false);
    JHelpAction.setJMenuItemHelp(saveProjectMenu);
    page.add(saveProjectMenu);

    // save project as
    Consumer<ActionEvent> actionEventConsumer = event -> saveProjectAs(null);
    saveProjectAsMenu = new FunctionalActionBuilder().translatable(new SubMenuTranslatable("maingraphic.menu.file.saveprojectas"))
                                                     .accelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK))
                                                     .helpId("trHauptfensterMainWindow_pre:sec:mainFile")
                                                     .createMenuItem(actionEventConsumer);
    saveProjectAsMenu.setMnemonic(KeyEvent.VK_A);
    saveProjectAsMenu.setEnabled(false);
    JHelpAction.setJMenuItemHelp(saveProjectAsMenu);
    page.add(saveProjectAsMenu);

    page.addSeparator();

    // load template
    mi = new CustomMenuItem(Translator.translate("maingraphic.menu.file.loadtemplate"), IconFontSwing.buildIcon(FontAwesome.FILE_TEXT, 16,
      DefaultColor.DEFAULT_ICON_COLOR), true);
    mi.setMnemonic(KeyEvent.VK_L);
    mi.setActionCommand("loadtemplate");
    mi.addActionListener(al);
    mi.putClientProperty("HelpID", "trVorlagenTemplates_pre:sec:templatesLoad");
    JHelpAction.setJMenuItemHelp(mi);
    page.add(mi);

    // save template
    mi = new CustomMenuItem(Translator.translate("maingraphic.menu.file.saveastemplate"), true);
    mi.setMnemonic(KeyEvent.VK_T);
    mi.setActionCommand("saveastemplate");
    mi.addActionListener(al);
    mi.putClientProperty("HelpID", "trVorlagenTemplates_pre:sec:templatesSave");
    JHelpAction.setJMenuItemHelp(mi);
    page.add(mi);

    page.addSeparator();

    // open result files
    mi = new CustomMenuItem(Translator.translate("maingraphic.menu.file.openfile"), IconFontSwing.buildIcon(FontAwesome.FILE_O, 16,
      DefaultColor.DEFAULT_ICON_COLOR), true);
    mi.setMnemonic(KeyEvent.VK_R);
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
    mi.setActionCommand("open");
    mi.addActionListener(al);
    mi.putClientProperty("HelpID", "trHauptfensterMainWindow_pre:sec:mainFile");
    JHelpAction.setJMenuItemHelp(mi);
    page.add(mi);

    // close result file
    closeFileMenu = new CustomMenuItem(Translator.translate("maingraphic.menu.file.closefile"));
    closeFileMenu.setMnemonic(KeyEvent.VK_W);
    closeFileMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
    closeFileMenu.setActionCommand("close");
    closeFileMenu.addActionListener(al);
    // Disabled until updateMenuItems sees at least one open result file.
    closeFileMenu.setEnabled(false);
    closeFileMenu.putClientProperty("HelpID", "trHauptfensterMainWindow_pre:sec:mainFile");
    JHelpAction.setJMenuItemHelp(closeFileMenu);
    page.add(closeFileMenu);

    page.addSeparator();

    // page setup
    mi = new CustomMenuItem(Translator.translate("maingraphic.menu.file.pagesetup"), IconFontSwing.buildIcon(FontAwesome.WRENCH, 16), true);
    mi.setActionCommand("definepaper");
    mi.addActionListener(al);
    mi.putClientProperty("HelpID", "trHauptfensterMainWindow_pre:sec:mainFile");
    JHelpAction.setJMenuItemHelp(mi);
    page.add(mi);

    // print selected file
    String printSelectedTrans = Translator.translate("maingraphic.menu.file.printselected");
    printSelectedMenu = new CustomMenuItem(printSelectedTrans, IconFontSwing.buildIcon(FontAwesome.PRINT, 16, DefaultColor.DEFAULT_ICON_COLOR), true);
    printSelectedMenu.setMnemonic((int) printSelectedTrans.toUpperCase().charAt(0));
    printSelectedMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
    printSelectedMenu.setActionCommand("printselected");
    printSelectedMenu.addActionListener(al);
    printSelectedMenu.putClientProperty("HelpID", "trHauptfensterMainWindow_pre:sec:mainFile");
    JHelpAction.setJMenuItemHelp(printSelectedMenu);
    // Enabled only while MainDK has a current component to print.
    printSelectedMenu.setEnabled(false);
    page.add(printSelectedMenu);

    page.addSeparator();

    // open configuration dialog
    mi = new CustomMenuItem(Translator.translate("settings"), IconFontSwing.buildIcon(FontAwesome.SLIDERS, 16, DefaultColor.DEFAULT_ICON_COLOR),
      true);
    mi.setMnemonic(KeyEvent.VK_S);
    mi.setActionCommand("onlineconfig");
    mi.addActionListener(al);
    mi.putClientProperty("HelpID", "trEinstellungenSettings");
    JHelpAction.setJMenuItemHelp(mi);
    page.add(mi);

    page.addSeparator();

    // terminate application
    mi = new CustomMenuItem(Translator.translate("maingraphic.menu.file.exit"));
    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK));
    mi.setIcon(IconFontSwing.buildIcon(FontAwesome.WINDOW_CLOSE_O, 16, DefaultColor.DEFAULT_ICON_COLOR));
    mi.setMnemonic(KeyEvent.VK_E);
    mi.setActionCommand("exit");
    mi.addActionListener(al);
    page.add(mi);

    menuBar.add(page);

    // The New menu is rebuilt from dk.getMenuActions on file and selection changes, so its
    // contents are whatever MainDK provides at that time.
    newMenu = new CustomMenu(Translator.translate("maingraphic.menu.page"));
    generateMenu(newMenu);
    newMenu.putClientProperty("HelpID", "trHauptfensterMainWindow_pre:sec:newPage");
    newMenu.setMnemonic(KeyEvent.VK_N);
    JHelpAction.setJMenuHelp(newMenu);
    menuBar.add(newMenu);

    String currentTranslation = Translator.translate("maingraphic.menu.current");
    currentMenu = new CustomMenu(currentTranslation);
    currentMenu.setMnemonic((int) currentTranslation.toUpperCase().charAt(0));
    currentMenu.putClientProperty("HelpID", "trHauptfensterMainWindow_pre:sec:current");
    JHelpAction.setJMenuHelp(currentMenu);
    // Fills the Current menu from dk.getCurrentActions; it is refreshed on every tree selection
    // and on FilesChanged and SelectionChanged messages.
    defineCurrentActions();
    menuBar.add(currentMenu);

    // MENU HELP
    page = new CustomMenu(Translator.translate("maingraphic.help"));
    page.setMnemonic(KeyEvent.VK_H);
    // Hidden when help is inactive; activateHelpMenu later shows the menu and toggles its first
    // two items.
    page.setVisible(JHelpAction.HelpActive);
    page.putClientProperty("HelpID", "trHauptfensterMainWindow_pre:sec:help");
    JHelpAction.setJMenuHelp(page);

    // The first two items added to this menu must stay the help and direct-help items, because
    // activateHelpMenu addresses them by index 0 and 1.
    JMenuItem helpMenu = new JMenuItem(JHelpAction.getShowHelpInstance(Translator.translate("maingraphic.menu.help.help")));
    helpMenu.setAccelerator(KeyStroke.getKeyStroke("F1"));
    helpMenu.setMnemonic(KeyEvent.VK_H);
    page.add(helpMenu);

    helpMenu = new JMenuItem(JHelpAction.getTrackInstance(Translator.translate("maingraphic.menu.help.direct")));
    helpMenu.setMnemonic(KeyEvent.VK_D);
    helpMenu.setIcon(IconFontSwing.buildIcon(FontAwesome.QUESTION, 16, DefaultColor.DEFAULT_ICON_COLOR));
    page.add(helpMenu);

    // The PDF item appears only when a relative help directory exists and holds a file whose name
    // ends with the current locale's language code, so the item varies by working directory and
    // language.
    Path helpDirectory = Paths.get("help");
    if (Files.isDirectory(helpDirectory))
    {
      Path helpPDF = helpDirectory.resolve("WUFIGraph_" + Translator.usedLocale().getLanguage() + ".pdf");
      if (Files.exists(helpPDF))
      {
        page.add(new FunctionalActionBuilder().translationKey("maingraphic.menu.help.openPDF")
                                              .createMenuItem(event -> {
                                                try
                                                {
                                                  Desktop.getDesktop().open(helpPDF.toFile());
                                                } catch (IOException e)
                                                {
                                                  logger.error(e.getMessage(), e);
                                                }
                                              }));
      }
    }

    page.add(new JPopupMenu.Separator());
    JMenuItem about;
    String aboutName = Translator.translate("about");
    about = new CustomMenuItem(new OwnAction(aboutName));
    char aboutMnemonic = aboutName.charAt(0);
    // Uses the first character as mnemonic unless it sorts after 'z', as an accented capital
    // would, in which case the second character is used.
    about.setMnemonic(aboutMnemonic <= 'z' ? aboutMnemonic : aboutName.charAt(1));
    page.add(about);

    menuBar.add(page);

    setJMenuBar(menuBar);

    statusBar = new StatusBar(Translator.translate("maingraphic.statusbar.default"), dk.getDisplayTime());

    pmain.add(statusBar, BorderLayout.PAGE_END);

    getContentPane().add(pmain);
    // Closing the window does nothing by itself; the listener below routes it through exit, which
    // leaves the shutdown decision to MainDK.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        exit();
      }
    });

    // Applies the stored name as title prefix once the frame exists.
    updateTitle(NameLookup.getName());
  }

  /**
   * The prefix is stored in NameLookup first and read back, so the title uses whatever value
   * NameLookup keeps, and the listener from the constructor updates the frame title.
   */
  public void updateTitle(@Nullable String prefix)
  {
    NameLookup.setName(prefix);
    TitleVersion.setPrefix(NameLookup.getName());
  }

  /**
   * Help ids are only assigned when active is true; calling with false hides the two help items
   * but leaves ids set by an earlier call in place.
   */
  public void activateHelpMenu(boolean active)
  {
    if (active)
    {
      JHelpAction.setHelpIdforComponent(workingArea, "trHauptfensterMainWindow_pre:sec:page");
      JHelpAction.setHelpIdforComponent(labelSystemTree, "trHauptfensterMainWindow_pre:sec:resultFiles");
      JHelpAction.setHelpIdforComponent(treeSystem, "trHauptfensterMainWindow_pre:sec:resultFiles");
      JHelpAction.setHelpIdforComponent(treeUser, "trHauptfensterMainWindow_pre:sec:userDefined");
      JHelpAction.setHelpIdforComponent(labelUserTree, "trHauptfensterMainWindow_pre:sec:userDefined");
      JHelpAction.setHelpIdforComponent(menuBar, "trHauptfensterMainWindow_pre:sec:main");
    }

    // The help menu is found by comparing menu text with the translated title, so this relies on
    // the translation being unchanged since the menu bar was built; only the first match is
    // changed.
    String ident = Translator.translate("maingraphic.help");
    JMenuBar menu = getJMenuBar();
    for (int i = 0; i < menu.getMenuCount(); i++)
    {
      JMenu item = menu.getMenu(i);
      if (Objects.equals(item.getText(), ident))
      {
        item.setVisible(true);
        item.getMenuComponent(0).setVisible(active);
        item.getMenuComponent(1).setVisible(active);
        return;
      }
    }
  }

  /**
   * Ignores any argument that is not a MainMessages value. Each message runs on the event thread,
   * and this call waits for it to finish, so dialogs shown here block the notifying thread until
   * the user answers.
   */
  @Override
  public void update(Observable o, Object arg)
  {
    if (arg instanceof MainMessages)
    {
      MainMessages mainMessage = (MainMessages) arg;
      logger.debug("update {}", mainMessage.name());
      try
      {
        FutureTask<Void> task = EdtUtilities.invokeOnEdtOrWait(() -> {
          switch (mainMessage)
          {
            case FilesChanged:
              generateMenu(newMenu);
              defineCurrentActions();
              setCurrentComponentActive();
              updateMenuItems();
              break;
            case ProjectFileChanged:
              // Without a current project the prefix becomes the empty string rather than null.
              updateTitle(Optional.ofNullable(dk.getCurrentProject())
                                  .map(File::getAbsolutePath)
                                  .orElse(""));
              setCurrentComponentActive();
              updateMenuItems();
              break;
            case UpdateTreeUser:
              // An empty user tree brings the right-click hint panel to the front; otherwise the
              // hint goes behind the tree scroll pane.
              if (USER_TREE_MODEL.getChildCount() == 0)
              {
                userLayerPane.moveToFront(userTreeNotificationPanel);
              } else
              {
                userLayerPane.moveToBack(userTreeNotificationPanel);
              }
              setCurrentComponentActive();
              break;
            case UpdateTreeSystem:
              IWufiData currentData = dk.getCurrentData();
              if (currentData != null)
              {
                IDataLocation dataLocation = currentData.getDataLocation();
                treeSystem.setSelection(dataLocation);
              }
              updateMenuItems();
              setCurrentComponentActive();
              break;
            case SelectionChanged:
              // Swaps the working area to the new current component before syncing the tree
              // selection and rebuilding the New and Current menus for it.
              removeAndAddCurrentComponent();
              workingArea.updateUI();
              TreePath path = dk.getCurrentPath();
              if (path != null)
              {
                // A path starting at the user root is selected in the user tree, and any other
                // path in the system tree.
                if (Objects.equals(USER_TREE_MODEL.getRoot(), path.getPathComponent(0)))
                {
                  treeUser.setSelectionPath(path);
                } else
                {
                  treeSystem.setSelectionPath(path);
                }
              }
              generateMenu(newMenu);
              defineCurrentActions();
              updateMenuItems();
              break;
            case SaveProjectAndConsume:
              // Yes saves and then runs the MainDK consumer, No runs the consumer without saving,
              // and Cancel or closing the dialog runs nothing.
              int returnVal = JOptionPane.showConfirmDialog(jxFrame, Translator.translate("maingraphic.dialog.exit.message"),
                Translator.translate("maingraphic.dialog.exit.title"), JOptionPane.YES_NO_CANCEL_OPTION);
              boolean withsave = returnVal == JOptionPane.YES_OPTION;
              if (!GuiUtil.isCancelOrClose(returnVal))
              {
                MainConsumer consumer = dk.getConsumer(mainMessage);
                if (withsave)
                {
                  // When saving, the consumer is not called here; saveProject attaches it to the
                  // worker so it runs only after a save without error.
                  GuiWorker worker = saveProject(dk.getCurrentProject(), consumer);
                  if (worker == null)
                  {
                    // A null worker means the user cancelled the file dialog for an unsaved
                    // project, so the consumer is dropped and the menu refresh below is skipped.
                    break;
                  }
                } else
                {
                  if (consumer != null)
                  {
                    consumer.accept();
                  }
                }
              }
              updateMenuItems();
              break;
            case CaseExceptionAndConsume:
              String message = String.format(Translator.translateHtml("result.file.missingCase"), dk.getCurrentProject());
              // The consumer runs only on Yes; No and closing the dialog leave things as they are.
              returnVal = JOptionPane.showConfirmDialog(jxFrame, message,
                Translator.translate("grid.waring.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
              withsave = returnVal == JOptionPane.YES_OPTION;
              if (!GuiUtil.isCancelOrClose(returnVal))
              {
                MainConsumer consumer = dk.getConsumer(mainMessage);
                if (withsave && consumer != null)
                {
                  consumer.accept();
                }
              }
              break;
            case IntegrityExceptionAndConsume:
              message = dk.getExceptionMessage(mainMessage);
              returnVal = JOptionPane.showConfirmDialog(jxFrame, message,
                Translator.translate("grid.waring.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
              // Unlike the other cases, the consumer is fetched before the answer is checked, but
              // it still runs only on Yes.
              MainConsumer consumer = dk.getConsumer(mainMessage);
              if (returnVal == JOptionPane.YES_OPTION)
              {
                if (consumer != null)
                {
                  consumer.accept();
                }
              }
              break;
            case CloseProject:
              returnVal = JOptionPane.showConfirmDialog(jxFrame, Translator.translate("maingraphic.dialog.exit.message"),
                Translator.translate("maingraphic.dialog.exit.title"), JOptionPane.YES_NO_CANCEL_OPTION);
              withsave = returnVal == JOptionPane.YES_OPTION;
              if (!GuiUtil.isCancelOrClose(returnVal))
              {
                if (withsave)
                {
                  GuiWorker worker = saveProject(dk.getCurrentProject(), null);
                  if (worker == null)
                  {
                    break;
                  }
                  // Closing waits for the save worker to reach DONE and is skipped when saving
                  // returned FALSE or threw, so a failed save keeps the project open.
                  worker.addPropertyChangeListener(evt -> {
                    if (Objects.equals("state", evt.getPropertyName()) && SwingWorker.StateValue.DONE == evt.getNewValue()
                      && savedWithoutError(worker))
                    {
                      closeProject();
                      updateMenuItems();
                    }
                  });
                } else
                {
                  closeProject();
                }
              }
              updateMenuItems();
              break;
            case LastUsedFilesChanged:
              updateLastUsedMenu();
              break;
            case OpenTemplate:
              openTemplate(this.dk.getCurrentTemplate());
              break;
            default:
              break;
          }
          return null;
        });
        // Waiting on the task surfaces exceptions thrown inside the switch as ExecutionException,
        // which are logged rather than rethrown to the notifier.
        task.get();
    } catch (InvocationTargetException | InterruptedException | ExecutionException e)
    {
      logger.error(e.getMessage(), e);
    }
  }
}

  /**
   * template is the path chosen earlier; this asks for the result file to apply it to, using
   * MainDK's result filters, then loads both in a background worker and refreshes menus when done.
   */
  private void openTemplate(String template)
  {
    JFileChooser jfc = new JFileChooser(dk.getDir());
    for (FileFilter fileFilter : dk.getFileFilters())
    {
      jfc.addChoosableFileFilter(fileFilter);
    }
    jfc.setFileFilter(dk.getDefaultFileFilter());
    jfc.setDialogTitle(Translator.translate("maingraphic.menu.file.loadtemplate.FileChooser2"));
    if (jfc.showOpenDialog(jxFrame) == JFileChooser.APPROVE_OPTION)
    {
      // Remembers the chosen filter and folder so the next chooser opens with the same settings.
      dk.setFileFilter(jfc.getFileFilter());
      File file = jfc.getSelectedFile();
      dk.setDir(jfc.getSelectedFile().getParentFile());
      new GuiWorker()
      {
        @Override
        protected Object doInBackground()
        {
          dk.loadTemplate(template, file, jxFrame);
          return null;
        }

        @Override
        protected void customDone()
        {
          updateMenuItems();
        }

      }.execute();
    }
  }

  /**
   * Derives enablement only from MainDK state: Close File needs files, Print needs a current
   * component, Save and Save As need unsaved changes, and Close Project needs a project or at
   * least one file.
   */
  private void updateMenuItems()
  {
    boolean hasFiles = !dk.getFiles().isEmpty();
    closeFileMenu.setEnabled(hasFiles);
    printSelectedMenu.setEnabled(dk.getCurrentComponent() != null);

    boolean projectChanged = dk.hasProjectChanged();
    saveProjectMenu.setEnabled(projectChanged);
    saveProjectAsMenu.setEnabled(projectChanged);

    boolean isActiveProject = dk.getCurrentProject() != null;
    closeProjectMenu.setEnabled(isActiveProject || hasFiles);

  }

  /**
   * Rebuilds the submenu from scratch each time; with no entries the submenu stays in the bar but
   * is disabled.
   */
  private void updateLastUsedMenu()
  {
    lastUsed.removeAll();
    List<File> projects = dk.getLastUsedFiles();
    if (projects.isEmpty())
    {
      lastUsed.setEnabled(false);
    } else
    {
      lastUsed.setEnabled(true);
      for (File projectFile : projects)
      {
        Action action = new OwnSwingAction(projectFile);
        JMenuItem item = new CustomMenuItem(action);
        lastUsed.add(item);
      }
      lastUsed.repaint();
    }
  }


  private void setCurrentComponentActive()
  {
    JComponent comp = dk.getCurrentComponent();
    if (comp != null)
    {
      comp.requestFocusInWindow();
    }
  }

  /**
   * Rebuilds the given menu from MainDK's page menu actions.
   */
  private void generateMenu(Menu m)
  {
    generateMenu(m, dk.getMenuActions());
  }

  private void defineCurrentActions()
  {
    generateMenu(currentMenu, dk.getCurrentActions());
  }

  /**
   * Clears the menu first, so each call replaces its contents; a null list leaves it empty, and
   * SeparatorAction entries become separators instead of items.
   */
  private void generateMenu(Menu m, List<Action> actions)
  {
    m.removeAll();
    if (actions != null)
    {
      for (Action action : actions)
      {
        if (action instanceof FunctionalActionBuilder.SeparatorAction)
        {
          m.addSeparator();
        } else
        {
          m.add(generateItem(action));
        }
      }
    }
  }

  /**
   * An IterableAction becomes a submenu built recursively; the submenu is enabled only if at least
   * one non-separator child is enabled, so an empty submenu or one holding only separators is
   * disabled.
   */
  private JMenuItem generateItem(final Action action)
  {
    if (action instanceof IterableAction)
    {
      IterableAction listAction = (IterableAction) action;
      JMenu jm = new CustomMenu(listAction);
      boolean subMenuEnabled = false;
      for (Action subAction : listAction)
      {
        if (subAction instanceof FunctionalActionBuilder.SeparatorAction)
        {
          jm.addSeparator();
        } else
        {
          subMenuEnabled |= subAction.isEnabled();
          jm.add(generateItem(subAction));
        }
      }
      jm.setEnabled(subMenuEnabled);
      return jm;
    } else if (action != null)
    {
      JMenuItem mi = new CustomMenuItem(action);
      JHelpAction.setJMenuItemHelp(mi);
      return mi;
    } else
    {
      return null;
    }
  }

  public IStatusBar getIStatusBar()
  {
    return statusBar;
  }

  private void showFileSelection()
  {
    showFileSelection(dk.getCurrentLocation());
  }

  /**
   * Starts the chooser in the missing file's folder when that folder still exists, otherwise in
   * MainDK's current directory, and preselects the old file name.
   */
  private void showFileSelection(final IDataLocation dataLocation)
  {
    File file = dataLocation.getFile();
    File folder;
    File parent = file.getParentFile();
    if (parent == null || !parent.exists())
    {
      folder = dk.getDir();
    } else
    {
      folder = file.getParentFile();
    }
    JFileChooser jfc = new JFileChooser(folder);
    jfc.setDialogTitle(Translator.translate("select.original.result.file", new Object[]{file}));
    jfc.setSelectedFile(file);
    for (FileFilter fileFilter : dk.getFileFilters())
    {
      jfc.addChoosableFileFilter(fileFilter);
    }
    jfc.setFileFilter(dk.getDefaultFileFilter());
    int returnVal = jfc.showOpenDialog(jxFrame);
    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
      dk.setFileFilter(jfc.getFileFilter());
      File selectedFile = jfc.getSelectedFile();
      // A selection that is not a legal result file is dropped without any message.
      if (WufiUtils.isLegalResultFile(selectedFile))
      {
        new GuiWorker()
        {
          @Override
          protected Object doInBackground()
          {
            return dk.changeFile(dataLocation, selectedFile);
          }

          @Override
          protected void customDone()
          {
            try
            {
              // changeFile must return TRUE for success; FALSE or null shows the error dialog and
              // leaves the stored directory unchanged.
              if (Boolean.TRUE.equals(get()))
              {
                dk.setDir(jfc.getSelectedFile().getParentFile());

                updateMenuItems();
              } else
              {
                JOptionPane.showMessageDialog(jxFrame,
                  Translator.translate("select.original.result.file.differs"),
                  Translator.translate("error.title"), JOptionPane.ERROR_MESSAGE);
              }
            } catch (InterruptedException | ExecutionException e)
            {
              logger.error(e.getMessage(), e);
            }
          }
        }.execute();
      }

    }
  }

  /**
   * Saves the current monitor and stops the status bar before MainDK decides how to shut down.
   */
  private void exit()
  {
    dk.setMonitorId(GuiUtil.getMonitorNumber(this));
    statusBar.stopStatusBar();

    dk.exit();
  }

  /**
   * Exceptions from closing are logged only, so callers go on to refresh menus either way.
   */
  private void closeProject()
  {
    try
    {
      dk.closeProject();
    } catch (Exception e)
    {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Only an explicit FALSE result or an exception counts as failure; a null result, as returned by
   * workers that have nothing to report, counts as success.
   */
  private static boolean savedWithoutError(SwingWorker<?, ?> worker)
  {
    try
    {
      return !Boolean.FALSE.equals(worker.get());
    } catch (InterruptedException | ExecutionException e)
    {
      return false;
    }
  }

  /**
   * With no current project this falls through to the Save As dialog.
   */
  private void saveProject()
  {
    saveProject(dk.getCurrentProject(), null);
  }

  /**
   * Tries to save the current project using the file provided.
   * 
   * @param projectFile
   *          the file to save the current project to, if null a Dialog asks the user for a file
   * @param consumer
   *          function called after the file is saved
   * @return {@link SwingWorker} running the file save in the background
   * @see #saveProjectAs(MainConsumer)
   */
  @Nullable
  private GuiWorker saveProject(@Nullable File projectFile, @Nullable MainConsumer consumer)
  {
    // Null comes back only when the Save As dialog is cancelled; callers use that to skip
    // follow-up steps.
    GuiWorker worker;
    if (projectFile == null)
    {
      worker = saveProjectAs(consumer);
    } else
    {
      worker = new SaveProjectWorker(projectFile);
      if (consumer != null)
      {
        // The consumer is attached before execute, so the listener cannot miss the worker's DONE
        // state change.
        worker.addPropertyChangeListener(new ExitChangeListener(consumer));
      }
      worker.execute();
    }
    return worker;
  }

  /**
   * Opens a save dialog to select a file name and location.
   * Ensures a valid file name and location before handing off to {@link #saveProject(File, MainConsumer)}.
   * 
   * @param consumer
   *          function called after the file is saved
   * @return {@link SwingWorker} running the file save in the background
   * @see #saveProject(File, MainConsumer)
   */
  @Nullable
  private GuiWorker saveProjectAs(MainConsumer consumer)
  {
    JFileChooser jfc = new JFileChooser(dk.getDir());
    File saveFile = null;
    int returnVal;
    String s;
    // Loops until the user confirms a file: answering No to the overwrite prompt reopens the
    // chooser with the normalized name preselected, and cancelling either dialog returns null.
    do
    {
      jfc.setFileFilter(new ProjectFiles());

      if (saveFile != null)
      {
        jfc.setSelectedFile(saveFile);
      }
      returnVal = jfc.showSaveDialog(jxFrame);
      if (returnVal != JFileChooser.APPROVE_OPTION)
      {
        return null;
      }
      s = jfc.getSelectedFile().getAbsolutePath();
      // Normalizes the extension: plan.w2g.xml loses its last four characters and becomes
      // plan.w2g, plain plan becomes plan.w2g, and plan.w2g is kept as is.
      if (!s.endsWith(".w2g"))
      {
        if (s.endsWith(".w2g.xml"))
        {
          s = s.substring(0, s.length() - 4);
        } else
        {
          s += ".w2g";
        }
      }
      saveFile = new File(s);

      // The overwrite check uses the normalized name, so typing plan still warns when plan.w2g
      // exists.
      if (saveFile.exists())
      {
        returnVal = GuiUtil.showOverwriteDialog(jxFrame);
        if (GuiUtil.isCancelOrClose(returnVal))
        {
          return null;
        }
      }
    } while (returnVal == JOptionPane.NO_OPTION);

    return saveProject(saveFile, consumer);
  }

  /**
   * Clears the working area before adding the current component so only one page is ever shown,
   * and reassigns the help id after the swap.
   */
  private void removeAndAddCurrentComponent()
  {
    workingArea.removeAll();
    if (dk.getCurrentComponent() != null)
    {
      workingArea.add(dk.getCurrentComponent());
    }

    workingArea.revalidate();
    JHelpAction.setHelpIdforComponent(workingArea, "trHauptfensterMainWindow_pre:sec:page");
  }

  /**
   * A missing file is only logged; nothing is shown to the user.
   */
  public void openResultFile(File file)
  {
    if (file.exists())
    {
      new OpenFileWorker(file)
              .execute();
    } else
    {
      logger.info("result file {} does not exist.", file);
    }
  }

  public void openProjectFile(File file)
  {
    if (file.exists())
    {
      // Passing the parent makes the project's folder the next default directory once opening
      // completes.
      new OpenProjectWorker(file, file.getParentFile())
              .execute();
    } else
    {
      logger.info("project file {} does not exist.", file);
    }
  }

  /**
   * Worker running opening a project files.
   */
  private class OpenProjectWorker extends GuiWorker
  {
    private final File projectFile;
    private final File parentDirectory;

    /**
     * The one-argument form leaves MainDK's directory unchanged, as used by the recent-files
     * entries.
     */
    public OpenProjectWorker(File projectFile)
    {
      this(projectFile, null);
    }

    public OpenProjectWorker(File projectFile, File parentDirectory)
    {
      super();
      this.projectFile = projectFile;
      this.parentDirectory = parentDirectory;
    }

    @Override
    protected Object doInBackground() throws Exception
    {
      dk.openProject(this.projectFile);
      return null;
    }

    @Override
    protected void customDone()
    {
      // Only directory, menu and focus state are refreshed here; an exception from openProject is
      // not read back by this worker.
      if (parentDirectory != null)
      {
        dk.setDir(parentDirectory);
      }
      updateMenuItems();
      setCurrentComponentActive();
    }
  }

  /**
   * Start a SwingWorker to run the given file creating function in a background thread.
   * Automatically marks everything as waiting, so the user knows something is happening.
   */
  private abstract class GuiWorker extends SwingWorker<Object, Object>
  {
    private final Component[] components;
    /**
     * Field initializers run before the constructor body, so the glass pane is available when the
     * constructor sets its cursor and shows it.
     */
    private final Component glassPane = SwingUtilities.getRootPane(jxFrame).getGlassPane();

    protected GuiWorker()
    {
      // The cast selects the varargs constructor with a null array, so only the glass pane gets
      // the wait cursor, not a frame or chooser.
      this((Component[]) null);
    }

    protected GuiWorker(Component... components)
    {
      this.components = components;
      if (components != null)
      {
        GuiUtil.setWaitCursor(components);
      }
      GuiUtil.setWaitCursor(new Component[]{glassPane});
      glassPane.setVisible(true);
    }


    /**
     * Final so subclasses cannot skip restoring cursors; their own work goes in customDone, which
     * runs before the cursors are reset and the glass pane hidden.
     */
    @Override
    protected final void done()
    {
      customDone();
      if (components != null)
      {
        GuiUtil.setDefaultCursor(components);
      }
      GuiUtil.setDefaultCursor(new Component[]{glassPane});
      glassPane.setVisible(false);
    }

    /**
     * Default does nothing, for workers with no result handling.
     */
    protected void customDone()
    {
    }
  }

  private class SaveProjectWorker extends GuiWorker
  {
    private final File projectFile;
    private final File parentDirectory;

    public SaveProjectWorker(File projectFile)
    {
      // Defaults the next directory to the folder the project is saved in.
      this(projectFile, projectFile.getParentFile());
    }

    public SaveProjectWorker(File projectFile, File parentDirectory)
    {
      super();
      this.projectFile = projectFile;
      this.parentDirectory = parentDirectory;
    }

    @Override
    protected Object doInBackground() throws Exception
    {
      return dk.saveProject(this.projectFile);
    }

    @Override
    protected void customDone()
    {
      if (parentDirectory != null)
      {
        dk.setDir(parentDirectory);
      }
      // Reading the result here turns a failure in dk.saveProject into an error dialog; a FALSE
      // result is not reported by this method.
      try
      {
        get();
      } catch (InterruptedException | ExecutionException e)
      {
        logger.error(e.getMessage(), e);
        JOptionPane.showMessageDialog(jxFrame, e.getMessage(), Translator.translate("error.title"), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Worker running opening a result files.
   */
  private class OpenFileWorker extends GuiWorker
  {
    private final Collection<File> selectedFiles;
    private final Optional<File> parentDir;

    /**
     * Sets the wait cursor on both the frame and the chooser; the chooser's filter is stored only
     * if every selected file is a legal result file.
     */
    public OpenFileWorker(JFileChooser jfc)
    {
      super(jxFrame, jfc);
      parentDir = Optional.ofNullable(jfc.getCurrentDirectory());
      selectedFiles = Arrays.stream(jfc.getSelectedFiles()).collect(Collectors.toList());
      if (selectedFiles.stream().allMatch(WufiUtils::isLegalResultFile))
      {
        dk.setFileFilter(jfc.getFileFilter());
      }
    }

    public OpenFileWorker(File... files)
    {
      super();
      selectedFiles = Arrays.stream(files).collect(Collectors.toList());
      // Takes the directory of the first file; with no files parentDir is empty and the stored
      // directory stays as it was.
      parentDir = selectedFiles.stream().map(File::getAbsoluteFile).map(File::getParentFile).findFirst();
    }

    @Override
    protected Object doInBackground()
    {
      // Illegal files are skipped without a message; each legal file goes to MainDK one at a time.
      selectedFiles.stream().filter(WufiUtils::isLegalResultFile).forEach(dk::addFile);
      return null;
    }

    @Override
    protected void customDone()
    {
      parentDir.ifPresent(dk::setDir);
      updateMenuItems();
    }
  }

  /**
   * Listens for the state property of a save worker and, on success, starts the consumer in a new
   * worker.
   */
  private class ExitChangeListener implements PropertyChangeListener
  {
    final MainConsumer consumer;

    public ExitChangeListener(@NotNull MainConsumer consumer)
    {
      this.consumer = consumer;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
      if (Objects.equals("state", evt.getPropertyName()))
      {
        if (SwingWorker.StateValue.DONE == evt.getNewValue() && savedWithoutError((SwingWorker<?, ?>) evt.getSource()))
        {
          // The consumer runs in its own background worker once the save worker reports DONE
          // without an error. It therefore never runs before saving has ended, and it shows the
          // wait cursor while it works.
          new GuiWorker()
          {
            @Override
            protected Object doInBackground() throws Exception
            {
              consumer.accept();
              return null;
            }
          }.execute();
        }
      }
    }
  }

  /**
   * Keeps the two trees mutually exclusive: selecting in one clears the other and tells MainDK
   * which tree is active, then pushes the new path to MainDK and rebuilds the tree's popup and the
   * Current menu.
   */
  private class TreeListener implements TreeSelectionListener
  {

    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
      ElementTree tree = (ElementTree) e.getSource();
      TreePath tp = e.getNewLeadSelectionPath();

      if (Objects.equals(tree, treeSystem))
      {
        // Clearing the user tree can fire this listener again for that tree with a null lead path
        // before the rest of this call runs.
        treeUser.clearSelection();
        dk.setUser(false);
        systemPanel.updateUI();
        // A path longer than the root alone must end in a ChartTreeElement; element index 1 is the
        // node directly under the root, which is highlighted.
        if ((tp != null) && (tp.getPathCount() > 1))
        {
          IDataLocation dataLocation = ((ChartTreeElement) tp.getLastPathComponent()).getDataLocation();
          dk.setSelectedFile(dataLocation);
          ITreeElement element = (ITreeElement) tp.getPath()[1];
          treeSystem.highlightNode(element);
        }
      } else if (Objects.equals(tree, treeUser))
      {
        treeSystem.clearSelection();
        dk.setUser(true);
        userPanel.updateUI();
      }

      // Errors from MainDK or menu building are logged so a bad selection does not break the tree.
      try
      {
        dk.setTreeSelection(tp);
        generateMenu(tree.getPopupMenu(), dk.getCurrentActions());
        defineCurrentActions();
      } catch (Exception ex)
      {
        logger.error(ex.getMessage(), ex);
      }
    }
  }

  /**
   * Dispatches on the action command string set on each File menu item; a command with no branch
   * here does nothing.
   */
  private class FileMenuListener implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      if (Objects.equals("openproject", e.getActionCommand()))
      {
        JFileChooser jfc = new JFileChooser(dk.getDir());
        // Opening uses the compatibility filter, while saving always writes with the ProjectFiles
        // filter.
        jfc.setFileFilter(new ProjectFilesCompatibility());
        int returnVal = jfc.showOpenDialog(jxFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
          new OpenProjectWorker(jfc.getSelectedFile(), jfc.getSelectedFile().getParentFile())
                  .execute();
        }
      } else if (Objects.equals("open", e.getActionCommand()))
      {
        JFileChooser jfc = new JFileChooser(dk.getDir());
        for (FileFilter fileFilter : dk.getFileFilters())
        {
          jfc.addChoosableFileFilter(fileFilter);
        }
        jfc.setFileFilter(dk.getDefaultFileFilter());
        // Multi-selection lets one dialog open several result files in one worker.
        jfc.setMultiSelectionEnabled(true);
        int returnVal = jfc.showOpenDialog(jxFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
          new OpenFileWorker(jfc)
                  .execute();
        }
      } else if (Objects.equals("close", e.getActionCommand()))
      {
        dk.closeFile();
      } else if (Objects.equals("printall", e.getActionCommand()))
      {
        dk.printAll();
      } else if (Objects.equals("printselected", e.getActionCommand()))
      {
        dk.printSelected();
      } else if (Objects.equals("definepaper", e.getActionCommand()))
      {
        dk.definePaper();
        // Re-adds the current component so the page is shown again after the paper settings
        // change.
        removeAndAddCurrentComponent();
      } else if (Objects.equals("saveastemplate", e.getActionCommand()))
      {
        // Yes saves with export, No saves without, Cancel or closing skips saving.
        int returnVal = JOptionPane.showConfirmDialog(jxFrame, Translator.translate("maingraphic.dialog.template.export.message"),
          Translator.translate("maingraphic.dialog.template.export.title"), JOptionPane.YES_NO_CANCEL_OPTION);
        boolean withExport = returnVal == JOptionPane.YES_OPTION;
        if (!GuiUtil.isCancelOrClose(returnVal))
        {
          dk.saveAsTemplate(withExport);
        }
      } else if (Objects.equals("loadtemplate", e.getActionCommand()))
      {
        JFileChooser jfc = GuiUtil.getFileChooser(dk.getTemplateDir());
        jfc.setDialogTitle(Translator.translate("maingraphic.menu.file.loadtemplate.FileChooser1"));
        jfc.addChoosableFileFilter(new TemplateFilesDeprecated());
        jfc.setFileFilter(new TemplateFiles());

        if (jfc.showOpenDialog(jxFrame) == JFileChooser.APPROVE_OPTION)
        {
          String template = jfc.getSelectedFile().getAbsolutePath();
          // Stores the template folder separately from the result folder so each chooser opens
          // where it was last used.
          dk.setTemplateDir(jfc.getSelectedFile().getParentFile());
          openTemplate(template);
        }
      } else if (Objects.equals("onlineconfig", e.getActionCommand()))
      {
        dk.showOnlineConfig(jxFrame);
      } else if (Objects.equals("exit", e.getActionCommand()))
      {
        exit();
      }
    }
  }

  /**
   * Recent-file entry labeled with the absolute path; it opens the project without changing the
   * stored directory.
   */
  private class OwnSwingAction extends AbstractAction
  {
    private static final long serialVersionUID = 3806609929545000414L;

    private final File file;

    private OwnSwingAction(File file)
    {
      super(file.getAbsolutePath());
      this.file = file;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      new OpenProjectWorker(file)
              .execute();
    }
  }

  private class OwnAction extends AbstractAction
  {

    private static final long serialVersionUID = -7131642555343812287L;

    private OwnAction(String name)
    {
      super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      About dlg = new About(jxFrame);
      Rectangle ownerBounds = getBounds();
      Rectangle dialogBounds = dlg.getBounds();
      // Centers the dialog over the frame: a frame at x 100 with width 800 and a dialog 400 wide
      // gives x = 100 + (800 - 400) / 2 = 300, and the same for y with heights.
      dialogBounds.x = ownerBounds.x + (ownerBounds.width - dialogBounds.width) / 2;
      dialogBounds.y = ownerBounds.y + (ownerBounds.height - dialogBounds.height) / 2;
      dlg.setBounds(dialogBounds);
      dlg.setVisible(true);
    }
  }

}
