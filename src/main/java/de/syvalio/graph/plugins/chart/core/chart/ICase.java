/*
 * Case node that reports level 5, holds a list of pages, and takes its file from its data
 * location.
 */
package de.syvalio.graph.plugins.chart.core.chart;

import java.io.File;
import java.util.List;

public interface ICase extends Expandable {

    /**
     * Renaming is refused unless an implementation overrides this.
     */
    @Override
    default void setName(String fileName) {
        throw new UnsupportedOperationException();
    }

    void addPage(IPage page);

    void removePage(IPage page);

    List<IPage> getPages();

    String getDataName();

    default File getFile() {
        return getDataLocation().getFile();
    }

    void clear();

    boolean isValidCase();

    @Override
    default int getIntLevel() {
        return 5;
    }

    int getCaseNumber();
}
