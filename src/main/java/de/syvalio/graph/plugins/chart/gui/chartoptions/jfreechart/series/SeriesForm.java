package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.series;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import de.syvalio.graph.gui.RXTable;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;
import de.syvalio.graph.plugins.chart.core.calculation.et.LimitingFunction;
import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.core.chart.ISeries;
import de.syvalio.graph.plugins.chart.core.chart.et.Strokes;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.IChartModifier;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.util.ComboBoxStrokeRenderer;
import de.syvalio.graph.plugins.chart.gui.jfreechart.plot.MyValueMarker;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.editors.ColorCellEditor;
import de.syvalio.graph.plugins.general.gridselection.gui.util.options.renderer.ColorCellRenderer;
import de.syvalio.gui.FieldBuilder;
import de.syvalio.gui.FormattedCellEditor;
import de.syvalio.gui.FormattedNumberField;
import de.syvalio.gui.JColorButton;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.DefaultColor;
import de.syvalio.util.gui.IconFontSwing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Stroke;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jiconfont.icons.FontAwesome;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeriesForm implements IChartModifier {
    private static final Logger logger = LoggerFactory.getLogger(SeriesForm.class);
    private final NumberFormat numberFormat;

    private final IChart chart;
    private final ISeries series;
    private JCheckBox cbwithlim;
    private JLabel lLine;
    private JFormattedTextField tfWidth;
    private JComboBox<Stroke> cbLine;
    private JButton bMarkerAdd;
    private JButton bMarkerRemove;
    private JTextField tfLabel;
    private JLabel lWidth;
    private JLabel lColor;
    private JLabel lLabel;
    private JColorButton bColor;
    private JPanel root;
    private JLabel lMarkerValues;
    private JLabel lCurve;
    private RXTable markerTable;
    private MarkerTableModel markerModel;

    private final List<MyValueMarker> backupForAbort = new ArrayList<>();

    public SeriesForm(IChart chart, ISeries series) {
        this.chart=chart;
        this.series=series;
        $$$setupUI$$$();
        markerTable.selectAllOnF2(true);
        markerTable.selectAllOnTyping(true);
        markerTable.setDefaultRenderer(Color.class, new ColorCellRenderer(true));
        markerTable.setDefaultEditor(Color.class, new ColorCellEditor());
        markerTable.setDefaultRenderer(BasicStroke.class, new ComboBoxStrokeRenderer<>());
        FieldBuilder<Double> builder = FieldBuilder.create().horizontalAlignment(SwingConstants.RIGHT);
        FormattedNumberField<Double> field = builder.build();
        markerTable.setDefaultEditor(Double.class, new FormattedCellEditor(field));
        JComboBox strokeBox=new JComboBox(Strokes.STROKES.toArray());
        strokeBox.setRenderer(new ComboBoxStrokeRenderer());
        markerTable.setDefaultEditor(BasicStroke.class, new DefaultCellEditor(strokeBox));
        markerTable.setAutoCreateRowSorter(true);

        markerTable.getColumnModel().getColumn(MarkerTableModel.COLUMN_STROKE_WIDTH).setCellEditor(builder.to().positive().buildCellEditor());
        numberFormat = DecimalFormat.getNumberInstance(Locale.getDefault());
        numberFormat.setMinimumFractionDigits(1);
        cbLine.setRenderer(new ComboBoxStrokeRenderer());
        for (Stroke stroke : Strokes.STROKES) {
            cbLine.addItem(stroke);
        }

        cbwithlim.addActionListener(e -> {
            boolean withlim=!cbwithlim.isSelected();
        });
        bMarkerAdd.addActionListener(e -> {
            int selectedRow=markerTable.getSelectedRow();
            MyValueMarker marker;
            if(selectedRow==-1){
                marker =new MyValueMarker(0.0, bColor.getColor(), (Stroke) cbLine.getSelectedItem());
            }else{
                int modelRowIndex= markerTable.convertRowIndexToModel(selectedRow);
                double value=(double)markerModel.getValueAt(modelRowIndex, MarkerTableModel.COLUMN_VALUE);
                Color color=(Color) markerModel.getValueAt(modelRowIndex, MarkerTableModel.COLUMN_COLOR);
                Stroke stroke=(Stroke)markerModel.getValueAt(modelRowIndex, MarkerTableModel.COLUMN_STROKE);
                marker =new MyValueMarker(value, color, stroke);
            }
            markerModel.addRow(marker);
            if(!bMarkerRemove.isEnabled()){
                enableMarkers(true);
            }
        });
        bMarkerRemove.addActionListener(e -> {
            if( markerTable.getRowCount()>0){
                int[] indices = markerTable.getSelectedRows();
                if( indices.length>0){
                    for( int i=indices.length-1;i>=0; i--)
                        markerModel.removeRow(markerTable.convertRowIndexToModel(indices[i]) );
                }else{
                    markerModel.removeRow( 0 );
                }
                if(markerModel.isEmpty())
                    enableMarkers(false);
            }
        });

        tfLabel.setText(series.getName());
        bColor.setColor( series.getColor());

        cbLine.setSelectedIndex(series.getStrokeID());

        tfWidth.setValue(series.getStrokeWidth());
        LimitingFunction function = (LimitingFunction) series.getOptions().get("limitingFunction");
        if(function!=LimitingFunction.NONE && series.getOptions().get("module")== ChartModules.XYWeightedAverage ){
            Boolean withlim = (Boolean) series.getOptions().get("withlim");
            cbwithlim.setSelected(withlim!=null?withlim:false);
            cbwithlim.setText(Translator.translate(function.translatable()));
            cbwithlim.setVisible(true);
        }else{
            cbwithlim.setVisible(false);
        }

        List<MyValueMarker> markers = series.getMarkers();
        backupForAbort.clear();
        if(!markers.isEmpty()){
            for(MyValueMarker m : markers){
                try {
                    backupForAbort.add((MyValueMarker) m.clone());
                } catch (CloneNotSupportedException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            enableMarkers(true);
        }else {
            enableMarkers(false);
        }


    }

    public JPanel getRoot() {
        return root;
    }

    @Override
    public void revert(){
        series.getMarkers().clear();
        series.getMarkers().addAll(backupForAbort);
    }

    @Override
    public boolean modify() {
        try{
            if(!Objects.equals(tfLabel.getText(), series.getName())) {
                series.setName(tfLabel.getText());
            }

            Color c=bColor.getColor();
            if(!Objects.equals(c, series.getColor())) {
                chart.setColor(c, series);
            }

            Number n1 = (Number)tfWidth.getValue();
            if(n1==null) return false;

            float f=n1.floatValue();

            if (cbLine.getSelectedIndex()!= series.getStrokeID() || Float.compare(f, series.getStrokeWidth())!=0) {
                chart.setStroke(cbLine.getSelectedIndex(), f, series);
            }
            chart.setLimFunction(cbwithlim.isSelected(), series);
            return true;
        }catch(Exception ignored){
            return false;
        }
    }

    private void enableMarkers(boolean enable){
        bMarkerRemove.setEnabled(enable);
    }

    private void createUIComponents() {
        lCurve = new JTranslatedLabel("series.name");
        lLabel = new JTranslatedLabel("series.label");
        lColor = new JTranslatedLabel("series.color");
        lLine = new JTranslatedLabel("line.type");
        lWidth = new JTranslatedLabel("line.width");
        FieldBuilder<Double> builder = FieldBuilder.create();
        tfWidth = builder.build();

        bMarkerAdd = new JTranslatedButton("button.add", IconFontSwing.buildIcon(FontAwesome.PLUS, 16f, DefaultColor.ADD));
        bMarkerRemove = new JTranslatedButton("button.remove", IconFontSwing.buildIcon(FontAwesome.MINUS, 16f, DefaultColor.REMOVE));
        lMarkerValues = new JTranslatedLabel("series.markers");
        cbwithlim = new JCheckBox(Translator.translate("label.withlim"));
        markerModel = new MarkerTableModel(series.getMarkers());
        markerTable = new RXTable(markerModel);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        root = new JPanel();
        root.setLayout(new GridLayoutManager(11, 3, new Insets(0, 0, 0, 0), -1, -1));
        root.add(lLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        root.add(lColor, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        root.add(lWidth, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        tfLabel = new JTextField();
        root.add(tfLabel, new GridConstraints(1, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        tfWidth.setColumns(10);
        tfWidth.setText("");
        root.add(tfWidth, new GridConstraints(4, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        root.add(lLine, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        bColor = new JColorButton();
        bColor.setText("");
        root.add(bColor, new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        cbLine = new JComboBox();
        final DefaultComboBoxModel defaultComboBoxModel1 = new DefaultComboBoxModel();
        cbLine.setModel(defaultComboBoxModel1);
        root.add(cbLine, new GridConstraints(3, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        lCurve.setRequestFocusEnabled(true);
        root.add(lCurve, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        root.add(cbwithlim, new GridConstraints(5, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        root.add(lMarkerValues, new GridConstraints(7, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        root.add(spacer1, new GridConstraints(10, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        final JSeparator separator1 = new JSeparator();
        root.add(separator1, new GridConstraints(6, 0, 1, 3, GridConstraints.ANCHOR_CENTER, 3, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        root.add(scrollPane1, new GridConstraints(8, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        markerTable.setFillsViewportHeight(true);
        markerTable.setPreferredScrollableViewportSize(new Dimension(250, 50));
        scrollPane1.setViewportView(markerTable);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
        root.add(panel1, new GridConstraints(9, 0, 1, 3, GridConstraints.ANCHOR_CENTER, 3, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        panel1.add(bMarkerAdd, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(51, 16), null, 0, false));
        bMarkerRemove.setEnabled(false);
        bMarkerRemove.setVisible(true);
        panel1.add(bMarkerRemove, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(51, 16), null, 0, false));
        final Spacer spacer2 = new Spacer();
        panel1.add(spacer2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        lLabel.setLabelFor(tfLabel);
        lLine.setLabelFor(cbLine);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return root;
    }

}
