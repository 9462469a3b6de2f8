package de.syvalio.graph.main.core.data.et;

import java.io.File;

/**
 * Where a data set lives: title, file and name, compared in trees via equalsInTree.
 */
public interface IDataLocation {

    String getTitle();

    File getFile();

    String getFileName();

    boolean is1D();

    boolean isValidCase();

    void setFileName(String fileName);

    /**
     * Test title, fileName and validity.
     * @param o other location
     * @return {@code true} if all differences are taken into account fileName, title, validity.
     */
    boolean equalsInTree(Object o);
}
