/*
 * Root node at tree level 4 whose file comes from its data location. It keeps cases and pages as
 * two separate child lists. Renaming is refused unless an implementation overrides setName.
 */
package de.syvalio.graph.plugins.chart.core.chart;

import java.io.File;
import java.util.List;

public interface IRoot extends Expandable {

    @Override
    default void setName(String fileName) {
        throw new UnsupportedOperationException();
    }

    default File getFile() {
        return getDataLocation().getFile();
    }

    void addCase(ICase cas);

    void addPage(IPage page);

    void removeCase(ICase cas);

    void removePage(IPage page);

    List<ICase> getCases();

    List<IPage> getPages();

    boolean is1D();

    boolean dataExists();

    void clear();

    /**
     * A separate equality check next to equals.
     */
    boolean equalsInTree(Object object);

    @Override
    default int getIntLevel() {
        return 4;
    }
}
