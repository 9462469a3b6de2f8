/*
 * Shows a list of MyValueMarker objects as a Swing table with one row per marker and five columns:
 * name, value, colour, stroke pattern and stroke width. The model holds the caller's list itself,
 * not a copy. Cell edits and the row methods therefore change those markers and that list
 * directly, and each change fires the matching table event. Numeric cells accept either a Number
 * or a String parsed with DecimalScientificFormat.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.series;

import de.syvalio.graph.plugins.chart.core.chart.uc.StrokeUtils;
import de.syvalio.graph.plugins.chart.gui.jfreechart.plot.MyValueMarker;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;

import java.awt.Paint;
import java.awt.Stroke;
import java.text.ParseException;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarkerTableModel extends AbstractTableModel {
    private static final Logger logger =  LoggerFactory.getLogger(MarkerTableModel.class);

    /**
     * These indices must match the order of columnNames and the switch cases in getValueAt and
     * setValueAt.
     */
    public static final int	COLUMN_NAME=0, COLUMN_VALUE=1, COLUMN_COLOR=2, COLUMN_STROKE=3, COLUMN_STROKE_WIDTH=4;
    private static final long serialVersionUID = -1L;

    private final List<MyValueMarker> markers;
    /**
     * Header keys in column index order, which getColumnName translates on each call.
     */
    private static final Translatable[] columnNames=new Translatable[] {
            new TranslationKey("series.markers.label"),
            new TranslationKey("maingraphic.value"),
            new TranslationKey("series.markers.color"),
            new TranslationKey("line.type"),
            new TranslationKey("series.markers.width")
    };
    public MarkerTableModel(List<MyValueMarker> markers) {
        this.markers = markers;
    }
    @Override
    public int getRowCount() {
        return markers.size();
    }
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }
    @Override
    public String getColumnName( int column ){
        return Translator.translate(columnNames[column]);
    }
    @Override
    public Class getColumnClass( int c ){
        // The column class comes from row 0, so it needs markers with non-null values; an empty
        // table (sorted by a header click) has plain Object columns.
        return markers.isEmpty() ? Object.class : getValueAt( 0, c ).getClass();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell is editable, including the name and colour columns.
        return true;
    }
    @Override
    public Object getValueAt(int rowIndex, int columnIndex){
        MyValueMarker marker = markers.get( rowIndex);
        switch( columnIndex ){
            case COLUMN_NAME:
                return marker.getName();
            case COLUMN_VALUE:
                return marker.getValue();
            case COLUMN_COLOR:
                return marker.getColor();
            case COLUMN_STROKE:
                return marker.getStroke();
            case COLUMN_STROKE_WIDTH:
                return marker.getStrokeWidth();
            default:
                // An unknown column index yields null.
                return null;
        }
    }
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex){
        MyValueMarker marker = markers.get( rowIndex);
        try {
            switch( columnIndex ){
                case COLUMN_NAME:
                    marker.setName((String) value);
                    break;
                case COLUMN_VALUE:
                    // A value that cannot be parsed throws ParseException, which skips the update
                    // event and is only logged.
                    marker.setValue( getNumber(value).doubleValue());
                    break;
                case COLUMN_COLOR:

                    marker.setColor( (Paint) value );
                    break;
                case COLUMN_STROKE:
                    // The new stroke is derived from the marker's current stroke plus the ID of
                    // the chosen stroke, rather than using the chosen stroke as is.
                    marker.setStroke(StrokeUtils.derive(marker.getStroke(), StrokeUtils.getStrokeID((Stroke)value)));
                    break;
                case COLUMN_STROKE_WIDTH:
                    // Width edits also derive from the current stroke, taking the parsed value as
                    // a float.
                    marker.setStroke( StrokeUtils.derive(marker.getStroke(), getNumber(value).floatValue()));
                    break;
                default:
                    break;
            }
            // Reached only after a successful set; a ClassCastException from a wrong value type is
            // not caught here and reaches the caller.
            fireTableCellUpdated(rowIndex, columnIndex);
        } catch (ParseException e) {
            logger.error(e.getMessage(),e);
        }
    }
    private Number getNumber(Object value) throws ParseException {
        if(value instanceof Number){
            return (Number)value;
        }else if(value instanceof String){
            String number = (String)value;
            return new DecimalScientificFormat().parse(number);
        }else{
            // null and any other type end here, so the edit is logged and dropped.
            throw new ParseException("nether a number nor a string", 0);
        }
    }

    public void addRow(MyValueMarker marker) {
        markers.add(marker);
        // After the add the new marker is last: for example, 3 markers become 4 and row 3 is
        // reported as inserted.
        int index=markers.size()-1;
        fireTableRowsInserted(index, index);
    }
    public void insertRow(int rowIndex, MyValueMarker marker) {
        // rowIndex may equal the list size to append; outside 0..size, List.add throws
        // IndexOutOfBoundsException.
        markers.add(rowIndex, marker);
        fireTableRowsInserted(rowIndex, rowIndex);
    }
    public void removeRow(int rowIndex) {
        MyValueMarker remove = markers.remove(rowIndex);
        // List.remove returns the removed element, so removing a null entry fires no delete event.
        if(remove!=null){
            fireTableRowsDeleted(rowIndex, rowIndex);
        }
    }
    public boolean isEmpty() {
        return markers.isEmpty();
    }
}
