/*
 * Shows an iso-line collection in an OpenGL canvas, with a side column listing each level value in
 * its color, the data's date, a reset button, rotation-plane buttons and a text view of the
 * current rotation, translation and zoom. A GLChartEventListener does the drawing and handles
 * wheel and key input; the panel passes its button commands to it as property-change events. The
 * labels are refreshed on "line" changes from the collection and on viewport changes, and the view
 * text is refreshed on view-setting changes. An FPSAnimator redraws the canvas at 60 frames per
 * second; it is started in the constructor and stopped or restarted as the panel leaves or joins a
 * displayed hierarchy.
 */
package de.syvalio.graph.plugins.isoline.gui.opengl;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.util.FPSAnimator;

import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineListener;
import de.syvalio.graph.plugins.isoline.core.isoline.IViewSettings;
import de.syvalio.graph.plugins.isoline.gui.isooptions.IsoOptions;
import de.syvalio.graph.plugins.isoline.gui.opengl.et.GLChartEventListener;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.GuiUtil;
import de.syvalio.util.WufiDateFormat;
import de.syvalio.util.gui.FunctionalActionBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import jiconfont.icons.FontAwesome;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTextArea;
import org.jetbrains.annotations.NotNull;

public class GLChartPanel extends JXPanel implements Serializable, ActionListener, IIsoLineListener, PropertyChangeListener {

    private static final long serialVersionUID = -7065293299286859941L;
    private final JXPanel rightPanel;
    private final JScrollPane rightScrollPane;
    /**
     * Either a GLJPanel or a GLCanvas; both are GLAutoDrawable, which the casts below rely on.
     */
    private final Component canvas;
    private final JToggleButton xzrot;
    private final JToggleButton xyrot;
    private final JXTextArea viewsettings;
    /**
     * Filled once in the constructor, one label per level; doLabels then updates them by index.
     */
    private final List<JXLabel> labels = new ArrayList<>();
    private final IIsoLineCollection collection;
    private final IGLIsoLine line;
    private final FPSAnimator animator;
    private final JPanel linesPanel;

    public GLChartPanel(IIsoLineCollection collection, boolean useSwing) {
        super(new BorderLayout());
        this.collection = collection;
        // View-setting changes rewrite the text area through propertyChange.
        collection.getViewSettings().addPropertyChangeListener(this);
        line = new GLChartEventListener(collection);
        // The renderer receives this panel's property changes, which carry the commands "xzrot",
        // "xyrot" and "reset" from actionPerformed.
        this.addPropertyChangeListener(line);


        // The lightweight GLJPanel takes focus on a click so that its key listener receives keys;
        // the GLCanvas path asks for multisampling on the GL2ES1 profile.
        if (useSwing) {
            canvas = new GLJPanel();
            canvas.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    canvas.requestFocus();
                }
            });
        } else {
            GLProfile glProfile = GLProfile.getGL2ES1();
            GLCapabilities caps = new GLCapabilities(glProfile);
            caps.setSampleBuffers(true);
            caps.setNumSamples(caps.getNumSamples());
            canvas = new GLCanvas(caps);
        }
        ((GLAutoDrawable) canvas).addGLEventListener(line);

        canvas.addMouseWheelListener(line);
        canvas.addKeyListener(line);
        // Redraws at a target of 60 frames per second.
        animator = new FPSAnimator((GLAutoDrawable) canvas, 60);
        rightPanel = new JXPanel(new BorderLayout());
        rightPanel.setBorder(BorderFactory.createEmptyBorder());

        // GL Buttons

        JButton reset = new JButton("reset");

        reset.setActionCommand("reset");
        reset.addActionListener(this);
        xzrot = new JRadioButton("x-z", true);
        xyrot = new JRadioButton("x-y", false);
        xzrot.setActionCommand("xzrot");
        xyrot.setActionCommand("xyrot");
        xzrot.getModel().setPressed(true);
        xzrot.addActionListener(this);
        xyrot.addActionListener(this);
        ButtonGroup group = new ButtonGroup();
        group.add(xzrot);
        group.add(xyrot);

        linesPanel = new JPanel();
        linesPanel.setLayout(new BoxLayout(linesPanel, BoxLayout.PAGE_AXIS));

        final JPopupMenu popup = new JPopupMenu();
        JMenuItem mi = new FunctionalActionBuilder()
                .translationKey("settings")
                .iconCode(FontAwesome.TABLE)
                .helpId("trHauptfensterMainWindow_pre:sec:isolineFunctions")
                .createMenuItem(this::settings);
        popup.add(mi);
        NumberFormat nf = getNumberFormat(collection);

        // The formatted text set here is overwritten by doLabels a few lines below, together with
        // the size, color and border.
        for (int i = 0; i < line.getLevels(); i++) {
            JXLabel l = new JXLabel(nf.format(line.getValueForLevel(i)));
            l.setInheritsPopupMenu(true);
            labels.add(l);
            linesPanel.add(l);
        }
        rightScrollPane = new JScrollPane(linesPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // The settings popup opens on the platform's popup trigger over the label column.
        rightScrollPane.addMouseListener(new PopupListener(popup));
        // At this point linesPanel has no width yet, so the labels take their preferred width; the
        // viewport listener widens them later.
        doLabels();
        SimpleDateFormat sdf = WufiDateFormat.getSimpleDateFormat();
        Date d = (Date) collection.getOptions().get("date");
        String s = Translator.translate("date") + ":";

        StyledDocument document = new DefaultStyledDocument();
        Style defaultStyle = document.getStyle(StyleContext.DEFAULT_STYLE);
        StyleConstants.setAlignment(defaultStyle, StyleConstants.ALIGN_CENTER);
        JTextPane textPane = new JTextPane(document);
        // Two centered lines: the translated "date" label, then the formatted date from the
        // collection's "date" option.
        textPane.setText(s + System.getProperty("line.separator") + " " + sdf.format(d));
        textPane.setEditable(false);
        textPane.setBackground(linesPanel.getBackground());
        rightPanel.add(textPane, BorderLayout.PAGE_START);

        rightPanel.add(rightScrollPane, BorderLayout.CENTER);
        viewsettings = new JXTextArea();
        viewsettings.setEditable(false);
        viewsettings.setLineWrap(true);
        viewsettings.setWrapStyleWord(true);
        viewsettings.setBackground(linesPanel.getBackground());
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(reset, BorderLayout.PAGE_START);
        JPanel rotation = new JPanel();
        rotation.add(xzrot);
        rotation.add(xyrot);
        buttons.add(rotation, BorderLayout.CENTER);
        buttons.add(viewsettings, BorderLayout.PAGE_END);
        Dimension buttonsDimension = buttons.getPreferredSize();
        buttons.setMaximumSize(buttonsDimension);
        buttons.setMaximumSize(buttonsDimension);
        rightPanel.add(buttons, BorderLayout.PAGE_END);

        add(rightPanel, BorderLayout.LINE_END);
        add(canvas, BorderLayout.CENTER);
        collection.addIsoLineListener(this);
        // propertyChange reads only the event source, so this synthetic event fills the view text
        // at startup; its name and values are never used.
        propertyChange(new PropertyChangeEvent(collection.getViewSettings(), "all", null, null));
        JHelpAction.setHelpIdforComponent(rightScrollPane, "trHauptfensterMainWindow_pre:sec:isolineFunctions");
        JHelpAction.setHelpIdforComponent(rotation, "trHauptfensterMainWindow_pre:sec:isolineFunctions");
        JHelpAction.setHelpIdforComponent(canvas, "trHauptfensterMainWindow_pre:sec:isolineFunctions");
        // Scrolling or resizing the label column re-runs doLabels, so the label widths follow the
        // column width.
        rightScrollPane.getViewport().addChangeListener(e -> doLabels());
        animator.start();
    }

    /**
     * Re-reads each level's value and color from the renderer and gives every label a fixed height
     * of 16 and a width of at least the column width. For example, with a 120-pixel column, a
     * label whose text needs 60 pixels is widened to 120. The canvas then takes the space left of
     * the column.
     */
    private void doLabels() {

        NumberFormat nf = getNumberFormat(collection);
        Border border = BasicBorders.getTextFieldBorder();
        int maxWidths = linesPanel.getWidth();
        for (int i = 0; i < line.getLevels(); i++) {
            JLabel l = labels.get(i);
            l.setText(nf.format(line.getValueForLevel(i)));
            Dimension size = l.getPreferredSize();
            size.height = 16;
            size.width = Math.max(size.width, maxWidths);
            l.setPreferredSize(size);
            l.setMinimumSize(size);
            l.setMaximumSize(size);
            l.setForeground(line.getColorForLevel(i));
            l.setBorder(border);
        }
        canvas.setSize(getWidth() - rightScrollPane.getWidth(), getHeight());
        canvas.setLocation(0, 0);
    }

    @NotNull
    private NumberFormat getNumberFormat(IIsoLineCollection collection) {
        NumberFormat nf = new DecimalFormat(" ##0.000");
        Object o = collection.getOptions().get("restype");
        if (o instanceof OneArrayResults) {
            if (OneArrayResults.ksPd == o) {
                nf = new DecimalFormat(" 0.000");
            } else if (OneArrayResults.ksRH == o) {
                nf = new DecimalFormat(" ##0.000");
            } else if (OneArrayResults.ksTeta == o) {
                nf = new DecimalFormat(" ##0.000");
            } else if (OneArrayResults.ksWC == o) {
                nf = new DecimalFormat(" ##0.000");
            } else if (OneArrayResults.ksWCVol == o) {
                nf = new DecimalFormat(" ##0.000");
            } else if (OneArrayResults.ksWCMass == o) {
                nf = new DecimalFormat(" 0.000E0");
            }
        }
        return nf;
    }

    /**
     * Places the canvas at the origin, filling the width minus the label column; for example, an
     * 800-pixel panel with a 150-pixel column gives a 650-pixel canvas.
     */
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        canvas.setSize(width - rightScrollPane.getWidth(), height);
        canvas.setLocation(0, 0);
    }

    @Override
    public void doLayout() {
        // Runs after the BorderLayout pass and overrides the canvas bounds it set with the same
        // rule as setSize.
        super.doLayout();
        Dimension d = this.getSize();
        canvas.setSize((int) d.getWidth() - rightScrollPane.getWidth(), (int) d.getHeight());
        canvas.setLocation(0, 0);
    }

    @Override
    public void addNotify() {
        // Restarts rendering when the panel is shown again after removeNotify; the check prevents
        // a second start, since the constructor already started the animator.
        super.addNotify();
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void removeNotify() {
        // Stops rendering before the native peer is removed, so the animator does not draw to a
        // canvas that is no longer displayed.
        if (animator.isStarted()) {
            animator.stop();
        }
        super.removeNotify();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // For the radio buttons, nv is their selected state; for reset, the view settings are
        // restored, the canvas is repainted, and nv stays false.
        String cmd = e.getActionCommand();
        boolean nv = false;
        if (Objects.equals("xzrot", cmd)) {
            nv = xzrot.getModel().isSelected();
        } else if (cmd.compareTo("xyrot") == 0) {
            nv = xyrot.getModel().isSelected();
        } else if (cmd.compareTo("reset") == 0) {
            collection.getViewSettings().setDefault();
            canvas.repaint();
        }

        // ov is always the opposite of nv, so firePropertyChange, which drops events whose old and
        // new values are equal, always delivers the command to the renderer.
        boolean ov = !nv;
        firePropertyChange(cmd, ov, nv);
    }

    @Override
    public void dataChanged(String option) {

        if (Objects.equals("grid", option)) {
            // grid changes need no label update
        } else if (Objects.equals("line", option)) {
            doLabels();
        }
    }

    @Override
    public Image createImage(int width, int height) {
        if (canvas instanceof GLAutoDrawable) {
            Image image = null;
            if (canvas.getWidth() >= width && canvas.getHeight() >= height) {
                image = line.getImage(width, height);
            } else {
                image = line.getImage(canvas.getWidth(), canvas.getHeight());
            }
            return image;
        }
        return createAwtImage(width, height);
    }

    /**
     * Paints the canvas into an offscreen image created by the panel at the requested size.
     */
    public Image createAwtImage(int width, int height) {

        Image img = super.createImage(width, height);
        canvas.paint(img.getGraphics());
        return img;
    }

    /**
     * Checks both press and release because platforms differ in which of the two events is the
     * popup trigger.
     */
    static class PopupListener extends MouseAdapter {
        final JPopupMenu popup;

        PopupListener(JPopupMenu popupMenu) {
            popup = popupMenu;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(),
                        e.getX(), e.getY());
            }
        }
    }

    /**
     * Opens the modal options dialog on the monitor showing this panel; setVisible blocks until
     * the dialog hides itself, and applied changes reach this panel through the collection's
     * listeners.
     */
    public void settings(ActionEvent e) {
        IsoOptions options = new IsoOptions(collection);
        options.pack();
        GuiUtil.adjustScreen(GuiUtil.getMonitorNumber(this), options);
        options.setVisible(true);

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        IViewSettings settings = (IViewSettings) evt.getSource();
        DecimalFormat df = new DecimalFormat("#0.00");
        StringBuilder sb = new StringBuilder(128);
        sb.append(Translator.translate("view.rot")).append(":");
        sb.append(" x=");
        sb.append(df.format(settings.getRotX()));
        sb.append(", ");
        sb.append("y=");
        sb.append(df.format(settings.getRotY()));
        sb.append(", ");
        sb.append("z=");
        sb.append(df.format(settings.getRotZ()));
        sb.append("\n");
        sb.append(Translator.translate("view.trans")).append(":");
        sb.append(" x=");
        sb.append(df.format(settings.getTransX()));
        sb.append(", ");
        sb.append("y=");
        sb.append(df.format(settings.getTransY()));
        sb.append(", ");
        sb.append("z=");
        sb.append(df.format(settings.getTransZ()));
        sb.append("\n");
        sb.append(Translator.translate("view.zoom")).append(":");
        sb.append(" x=");
        sb.append(df.format(settings.getScaleX()));
        sb.append(", ");
        sb.append("y=");
        sb.append(df.format(settings.getScaleY()));
        sb.append(", ");
        sb.append("z=");
        sb.append(df.format(settings.getScaleZ()));
        sb.append("\n");

        viewsettings.setText(sb.toString());
    }
}
