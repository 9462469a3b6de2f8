/*
 * Checks that a JTable over a `MarkerTableModel` with no markers accepts a sort toggle on the
 * value column; the first toggle gives ascending order.
 */
package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.series;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SortOrder;

import org.junit.jupiter.api.Test;

class MarkerTableModelTest {

    @Test
    void theEmptyMarkerTableOfASeriesCanBeSortedByAHeaderClick() {
        JTable table = new JTable(new MarkerTableModel(new ArrayList<>()));
        table.setAutoCreateRowSorter(true);

        table.getRowSorter().toggleSortOrder(MarkerTableModel.COLUMN_VALUE);

        assertEquals(SortOrder.ASCENDING, table.getRowSorter().getSortKeys().get(0).getSortOrder());
    }
}
