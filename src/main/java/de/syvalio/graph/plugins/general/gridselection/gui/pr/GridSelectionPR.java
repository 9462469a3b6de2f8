/*
 * Lets the user pick a data file, a type and a module, edit options and select points on a grid,
 * and then create a graphic or cancel. Combo box selections and button presses are forwarded to
 * dk, and dk drives the display back by notifying this frame with GridSelectionMessages in update.
 * Each display message can swap the grid, which setGrid builds through wufiGridFactory. The frame
 * listens to the grid's "position" property to show hints. The WTA checkbox and the millimetre
 * field together decide which cells the current grid marks.
 */
package de.syvalio.graph.plugins.general.gridselection.gui.pr;

import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.main.util.help.JHelpAction;
import de.syvalio.graph.plugins.chart.core.calculation.et.LimitingFunction;
import de.syvalio.graph.plugins.general.IModules;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.gui.dk.GridSelectionDK;
import de.syvalio.graph.plugins.general.gridselection.gui.dk.GridSelectionMessages;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.AbstractWufiGrid;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.WufiGridArea;
import de.syvalio.graph.plugins.general.gridselection.gui.util.grid.WufiGridFactory;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.OptionsTable;
import de.syvalio.gui.FormattedDecimalField;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.translation.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The presenter for the grid selection. It controls the gui for the grid
 * selection.
 */
public class GridSelectionPR extends JFrame implements Observer, PropertyChangeListener {

  private static final long serialVersionUID = -9064439205111210294L;

  private final static Logger logger = LoggerFactory.getLogger(GridSelectionPR.class);

  /**
   * Checkbox that turns WTA cell marking on or off; initWTACheckBox sets it from the
   * "limitingFunction" option.
   */
  private final JCheckBox cbWTAHolz;

  private final WufiGridFactory wufiGridFactory;

  private final JLabel fileLabel;

  private final JLabel typeLabel;

  private final JLabel modulesLabel;

  private final JLabel hintLabel;

  /**
   * Each combo box forwards only SELECTED item events, so one change of choice produces one call
   * on dk and the DESELECTED event of the old item is ignored.
   */
  private final JComboBox<IWufiData> wufiData;

  private final JComboBox<IType> types;

  private final JComboBox<IModules> modules;

  private final OptionsTable optionsTable;

  private final JButton okButton;

  private final JButton cancelButton;

  private final JButton helpButton;

  private final JTextArea description;

  private final GridSelectionDK dk;

  /**
   * Cell size for WTA marking, entered in millimetres; it is enabled only while cbWTAHolz is
   * selected.
   */
  private final FormattedDecimalField.Positive cellSelection;

  /**
   * Replaced by setGrid whenever dk has a selection type, so any reference to the grid must read
   * this field anew rather than keep an old instance.
   */
  private AbstractWufiGrid wufiGrid;

  /**
   * Holds the current grid in its CENTER; setGrid empties it before adding a new grid.
   */
  private JPanel gridPanel;

  /**
   * The fields are assigned before setLayoutAndComponents runs, because that method adds them to
   * panels and would fail on unassigned components.
   */
  public GridSelectionPR(final GridSelectionDK dk) {
    GuiUtil.setIconImage(this);
    this.dk = dk;
    this.wufiGridFactory = new WufiGridFactory(dk.getExceptionHandler());
    dk.addObserver(this);
    hintLabel = new JLabel();
    fileLabel = new JTranslatedLabel("maingraphic.file");
    typeLabel = new JTranslatedLabel("gridselection.label.types");
    modulesLabel = new JTranslatedLabel("gridselection.label.modules");

    wufiData = new JComboBox<>();
    wufiData.addItemListener(e -> {
      if (e.getStateChange() == ItemEvent.SELECTED) {
        dk.setSelectedFile((IWufiData) e.getItem());
      }
    });
    types = new JComboBox<>();
    types.addItemListener(event -> {
      if (event.getStateChange() == ItemEvent.SELECTED) {
        dk.setSelectedType((IType) event.getItem());
      }
    });
    modules = new JComboBox<>();
    modules.addItemListener(event -> {
      if (event.getStateChange() == ItemEvent.SELECTED) {
        dk.setSelectedModule((IModules) event.getItem());
      }
    });

    optionsTable = new OptionsTable();
    // Initial grid so that the OK button and the listener swap in setGrid have an instance before
    // the first display message arrives.
    wufiGrid = new WufiGridArea(dk.getExceptionHandler(), dk.getConfiguration());
    description = new JTextArea();
    okButton =  new JTranslatedButton("button.ok");
    // For a user, the options map and the selected grid points go to createGraphic; otherwise any
    // open cell edit is committed first and the selection is cancelled. Any exception is passed to
    // the exception handler rather than thrown out of the listener.
    okButton.addActionListener(val -> {
      try {
        if (dk.isUser()) {
          dk.createGraphic(optionsTable.toMap(), wufiGrid.getSelectedPoints());
        }
        else {
          // stop editing in options table
          if (optionsTable.isEditing()) {
            TableCellEditor editor = optionsTable.getCellEditor();
            editor.stopCellEditing();
          }
          dk.cancel();
        }
      }
      catch (Exception e) {
        dk.getExceptionHandler().processException(e);
      }
    });
    cancelButton = new JTranslatedButton("button.cancel");
    cancelButton.addActionListener(val -> {
      dk.cancel();
    });
    cbWTAHolz = new JCheckBox(Translator.translate("gridselection.label.cbWtaHolz"));

    cellSelection = new FormattedDecimalField.Positive(1000.0, 10.0, 8);
    // The field starts with the same enabled state as the checkbox.
    cellSelection.setEnabled(cbWTAHolz.isSelected());

    // Each click on the checkbox recomputes the marked cells and toggles the field's enabled state
    // in two separate listeners.
    cbWTAHolz.addActionListener(e -> updateWtaCells());
    cbWTAHolz.addActionListener(e -> cellSelection.setEnabled(cbWTAHolz.isSelected()));
    // A listener without a property name receives every property change of the field, so the cells
    // are recomputed on more than value edits.
    cellSelection.addPropertyChangeListener(e -> updateWtaCells());

    Action helpAction = JHelpAction.getTrackInstance(Translator.translate("maingraphic.help"));
    helpButton = new JButton(helpAction);
    setTitle(Translator.translate("gridselection.title"));
    setLayoutAndComponents();
    JHelpAction.setHelpIdforComponent(this, dk.helpID());
    JHelpAction.setHelpIdforComponent(optionsTable, dk.getOptionsHelpID());
  }

  /**
   * Marks the WTA cells in the grid; the field value is given in mm.
   */
  private void updateWtaCells() {
    // The field holds millimetres and the grid expects a value divided by 1000; for example, 10 mm
    // is passed as 0.01.
    wufiGrid.markWTACells(cbWTAHolz.isSelected(), (Double) cellSelection.getValue() / 1000.0);
  }

  /**
   * Set the layout of this frame
   */
  private void setLayoutAndComponents() {

    // This preferred size is replaced by 800 by 200 near the end of the method.
    JScrollPane spoptions = new JScrollPane(optionsTable);
    spoptions.setPreferredSize(new Dimension(100, 100));

    // Row of label and combo pairs in columns 0 to 5; only the combos get weightx 0.25, so they
    // share the extra width while the labels keep their natural width.
    JPanel cbPanel = new JPanel(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();

    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(3, 3, 3, 3);
    c.anchor = GridBagConstraints.CENTER;
    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    cbPanel.add(fileLabel, c);

    c.gridx = 1;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0.25;
    c.weighty = 0;
    cbPanel.add(wufiData, c);

    c.gridx = 2;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    cbPanel.add(typeLabel, c);

    c.gridx = 3;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0.25;
    c.weighty = 0;
    cbPanel.add(types, c);

    c.gridx = 4;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    cbPanel.add(modulesLabel, c);

    c.gridx = 5;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0.25;
    c.weighty = 0;
    cbPanel.add(modules, c);

    c.gridx = 6;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    JPanel wtaPanel = new JPanel(new GridBagLayout());
    cbPanel.add(wtaPanel, c);

    // The same constraints object is reused, so fields not reset here keep values from the
    // previous column, such as weightx 0 and gridwidth 1.
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(3, 3, 3, 3);
    c.anchor = GridBagConstraints.CENTER;
    c.gridx = 0;
    c.gridy = 0;
    wtaPanel.add(cbWTAHolz, c);
    c.gridx++;
    wtaPanel.add(cellSelection, c);
    c.gridx++;
    // Added without constraints, so the layout uses default constraints for this label.
    wtaPanel.add(new JTranslatedLabel("mm"));

    // Row 0 holds the combo row across 8 columns; rows 1 to 4 hold the options table, the
    // description and a column of filler, help, cancel and OK; row 5 holds the hint label.
    JPanel bottomPanel = new JPanel(new GridBagLayout());
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(3, 3, 3, 3);
    c.anchor = GridBagConstraints.CENTER;
    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 8;
    c.weightx = 1;
    c.weighty = 0;
    bottomPanel.add(cbPanel, c);

    c.gridx = 0;
    c.gridy = 1;
    c.gridheight = 4;
    c.gridwidth = 4;
    c.weightx = 1;
    c.weighty = 1;
    bottomPanel.add(spoptions, c);

    description.setLineWrap(true);
    description.setEditable(false);
    description.setWrapStyleWord(true);
    c.gridx = 4;
    c.gridy = 1;
    c.gridheight = 4;
    c.gridwidth = 2;
    c.weightx = 0.5;
    c.weighty = 0;
    bottomPanel.add(new JScrollPane(description), c);

    c.gridx = 6;
    c.gridy = 1;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 1;
    // Empty filler with weighty 1 takes up the spare height of column 6, pushing the three buttons
    // to the bottom.
    JPanel jp = new JPanel();
    bottomPanel.add(jp, c);

    c.gridx = 6;
    c.gridy = 2;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    bottomPanel.add(helpButton, c);

    c.gridx = 6;
    c.gridy = 3;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    bottomPanel.add(cancelButton, c);

    c.gridx = 6;
    c.gridy = 4;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    bottomPanel.add(okButton, c);

    c.gridx = 0;
    c.gridy = 5;
    c.gridheight = 1;
    c.gridwidth = 7;
    c.weightx = 0;
    c.weighty = 0;
    // A single space keeps the label at text height before any hint arrives.
    hintLabel.setText(" "); //$NON-NLS-1$
    hintLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    bottomPanel.add(hintLabel, c);

    gridPanel = new JPanel();
    gridPanel.setLayout(new BorderLayout());
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, gridPanel, bottomPanel);
    // Resize weight 1.0 gives all extra height to the grid above the controls.
    split.setResizeWeight(1.0);
    add(split);
    setPreferredSize(new Dimension(800, 600));
    spoptions.setPreferredSize(new Dimension(800, 200));
    pack();
    // Packing first sets the frame's normal size, and the frame is then maximized.
    setExtendedState(JFrame.MAXIMIZED_BOTH);
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public void update(final Observable o, final Object arg) {
    // Arguments that are not GridSelectionMessages are ignored.
    if (arg instanceof GridSelectionMessages) {
      switch ((GridSelectionMessages) arg) {
        case displayGrid:
          setGrid();
          boolean hasdata = dk.hasData();
          // OK is enabled only when dk reports data for the new grid.
          okButton.setEnabled(hasdata);
          break;
        case displayType:
          // The options are fetched once and used for both the checkbox and the options table.
          Map<String, Object> options = dk.getOptions();
          initWTACheckBox(options);
          setGrid();
          setComboBoxes();
          description.setText(dk.getDescription());
          optionsTable.fromMap(options, dk.getSettings(), dk.getNotEditable(), dk.getKeyComparator(), dk.getModule());
          JHelpAction.setHelpIdforComponent(optionsTable, dk.getOptionsHelpID());
          break;
        case displayOptions:
          options = dk.getOptions();
          initWTACheckBox(options);
          optionsTable.fromMap(options, dk.getSettings(), dk.getNotEditable(), dk.getKeyComparator(), dk.getModule());
          JHelpAction.setHelpIdforComponent(optionsTable, dk.getOptionsHelpID());
          break;
        case displayGraphicCreate:
          // Setting the selected item can fire a SELECTED event, which reaches dk.setSelectedFile
          // through the combo listener.
          wufiData.setModel(GuiUtil.defaultComboBoxModel(dk.getFiles()));
          wufiData.setSelectedItem(dk.getFile());
          initTypeAndModules();
          setVisible(true);
          break;
        case fileChanged:
          initWTACheckBox(dk.getOptions());
          initTypeAndModules();
          break;
        case hideGridSelection:
          setVisible(false);
          break;
        case showOptionError:
          // Each error message is shown in a modal dialog that blocks until it is closed.
          JOptionPane.showMessageDialog(this, Translator.translate("gridselection.error.optionerror"), Translator.translate("error.title"), JOptionPane.ERROR_MESSAGE);
          break;
        case showPositionsError:
          JOptionPane.showMessageDialog(this, Translator.translate("gridselection.error.positionserror"), Translator.translate("error.title"), JOptionPane.ERROR_MESSAGE);
          break;
        case showDataError:
          JOptionPane.showMessageDialog(this, Translator.translate("gridselection.error.dataerror"), Translator.translate("error.title"), JOptionPane.ERROR_MESSAGE);
          break;
        default:
      }
    }
  }

  /**
   * setSelected fires no action event, so the checkbox listeners do not run here. Marking is
   * therefore redone explicitly and deferred with invokeLater, which makes it run after the
   * current message is handled. In displayType, setGrid runs after this call, so the deferred
   * marking reaches the new grid.
   */
  private void initWTACheckBox(final Map<String, Object> options) {
    // Reference comparison with the enum constant; a missing key gives null and leaves the box
    // unselected.
    boolean selected = options.get("limitingFunction") == LimitingFunction.WTA;
    cbWTAHolz.setSelected(selected);
    update();
    SwingUtilities.invokeLater(this::updateWtaCells);
  }

  private void initTypeAndModules() {
    // The models are replaced first, and setComboBoxes then selects dk's current type and module
    // in them.
    types.setModel(GuiUtil.defaultComboBoxModel(dk.getTypes()));
    modules.setModel(GuiUtil.defaultComboBoxModel(dk.getModules()));
    setComboBoxes();
  }

  private void setGrid() {
    // With no selection type the old grid stays displayed unchanged.
    if (dk.getSelectionType() != null) {
      gridPanel.removeAll();
      // The hint listener moves from the old grid to the new one, so hints come only from the
      // displayed grid.
      wufiGrid.removePropertyChangeListener("position", this);
      wufiGrid = wufiGridFactory.getGrid(dk.getSelectionType(), dk.getConfiguration());
      wufiGrid.addPropertyChangeListener("position", this);
      wufiGrid.fromGrid(dk.getGrid(), dk.getPositions(), dk.isUser());
      gridPanel.add(wufiGrid, BorderLayout.CENTER);
      update();
    }
  }

  /**
   * update all components
   */
  private void update() {
    // If another window contains this component, that window is revalidated and re-packed;
    // otherwise this frame is only revalidated and repainted and keeps its size.
    Window window = SwingUtilities.getWindowAncestor(this);
    if (window != null) {
      window.revalidate();
      window.repaint();
      window.pack();
    }
    else {
      this.revalidate();
      this.repaint();
    }

  }

  /**
   * set the combo boxes dependent upon standard/user defined type.
   */
  private void setComboBoxes() {
    types.setSelectedItem(dk.getType());
    modules.setSelectedItem(dk.getModule());

    // The type combo is enabled for a user unless the type is fixed, and the module combo only for
    // a user defined type. For any other case the file, type and module combos are all locked.
    if (dk.isUser()) {
      types.setEnabled(!dk.isFixedType());
      if (dk.isUserDefinedType()) {
        modules.setEnabled(true);
      }
      else {
        modules.setEnabled(false);
      }
      wufiData.setEnabled(true);
    }
    else {
      wufiData.setEnabled(false);
      types.setEnabled(false);
      modules.setEnabled(false);
    }
    update();
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    // The new value of the "position" property is cast to String and shown as the hint.
    String s = (String) evt.getNewValue();
    hintLabel.setText(s);
  }


}
