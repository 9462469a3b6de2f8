/*
 * Describes one result file for display and lookup: the file, a title, the file name shown in the
 * tree, and flags for 1D data and a valid case. fromFile decides the 1D flag from the file
 * extension and passes the given title as the raw name. The four-argument constructor keeps that
 * raw name as the title and, for 1D, cuts the file name down to the second hyphen-separated piece.
 * There are two equality notions: equals also compares the title, while equalsInTree ignores it,
 * and neither looks at validCase.
 */
package de.syvalio.graph.main.core.data.dt;

import de.syvalio.graph.main.core.data.et.IDataLocation;

import java.io.File;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataLocation implements IDataLocation {
    private static final Logger logger = LoggerFactory.getLogger(DataLocation.class);

    private final boolean is1D;
    private final boolean validCase;
    private final File resultFile;
    /**
     * Not final because setFileName can replace it; since hashCode uses it, change it only while
     * the object is not a key in a hash-based collection.
     */
    private String fileName;
    private final String title;

    public DataLocation(final File resultFile,
                        final String fileName,
                        final String title,
                        final boolean is1D,
                        final boolean validCase) {
        this.resultFile = resultFile;
        this.fileName = fileName;
        this.title = title;
        this.is1D = is1D;
        this.validCase = validCase;
        logger.trace("DataLocation created {}", System.identityHashCode(this));
    }

    public DataLocation(final File resultFile,
                        final String fileName,
                        final boolean is1D,
                        final boolean validCase) {
        this.title = fileName;
        this.resultFile = resultFile;
        if(is1D) {
            // Splitting on every hyphen with limit -1 keeps empty pieces, and the second piece is
            // used: "Project - Wall A" gives "Wall A", "a-b-c" gives "b", and a name without a
            // hyphen throws ArrayIndexOutOfBoundsException.
            final String[] split = fileName.split("-", -1);
            this.fileName = split[1].trim();
        } else {
            this.fileName = fileName;
        }
        this.is1D = is1D;
        this.validCase = validCase;
        logger.trace("DataLocation created {}", System.identityHashCode(this));
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public File getFile() {
        return resultFile;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public boolean is1D() {
        return is1D;
    }

    @Override
    public boolean isValidCase() {
        return validCase;
    }

    @Override
    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean equalsInTree(final Object o) {
        if (this == o) return true;
        if(!(o instanceof DataLocation)) return false;
        DataLocation that = (DataLocation) o;
        // Matches by 1D flag, file and file name only, so entries with different titles count as
        // the same tree node.
        return is1D == that.is1D && Objects.equals(resultFile, that.resultFile) && Objects.equals(fileName, that.fileName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if(!(o instanceof DataLocation)) return false;
        DataLocation that = (DataLocation) o;
        return is1D == that.is1D && Objects.equals(resultFile, that.resultFile) && Objects.equals(title, that.title) && Objects.equals(fileName, that.fileName);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(is1D, resultFile, title, fileName);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DataLocation{");
        sb.append("validCase=").append(validCase);
        sb.append(", resultFile=").append(resultFile);
        sb.append(", fileName='").append(fileName).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public static DataLocation fromFile(final File resultFile, final String title) {
        // Defaults validCase to true.
        return fromFile(resultFile, title, true);
    }

    public static DataLocation fromFile(final File resultFile, final String title, final boolean validCase) {
        // Any name not ending in ".wfd" or ".wfd.h5" counts as 1D. The check is case-sensitive, so
        // ".WFD" is 1D.
        final boolean is1D = !resultFile.getName().endsWith(".wfd") && !resultFile.getName().endsWith(".wfd.h5");
        return new DataLocation(resultFile, title, is1D, validCase);
    }
}
