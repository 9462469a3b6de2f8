package de.syvalio.graph.main.core.data.file;

import java.io.Closeable;
import java.io.DataInput;
import java.io.IOException;

/**
 * DataInput with seeking and block reads of float arrays. Byte order is fixed or detected when a
 * file is opened and then applies to every multibyte read. Array methods that take a byte or
 * element count read the whole block into memory at once, and the readers check that count against
 * the remaining input before allocating. The returned IArrayInput then works on that copy without
 * touching the file again.
 */
public interface IDataInput extends DataInput, Closeable {

    /** Empty array of floats. */
    float[][] EMPTY_FLOATS = new float[0][];

    /**
     * Returns the length of this file.
     *
     * @return the length of this file, measured in bytes.
     * @exception IOException
     *                if an I/O error occurs.
     */
     long length() throws IOException;

    /**
     * Sets the file-pointer offset, measured from the beginning of this file,
     * at which the next read occurs.
     *
     * @param pos
     *            the offset position, measured in bytes from the beginning of
     *            the file, at which to set the file pointer.
     * @exception IOException
     *                if an I/O error occurs.
     */
    void seek(long pos) throws IOException;

    /**
     * Reads a cardinal value from this file.
     *
     * @return the long value
     * @throws IOException in case of failure
     */
    long readCardinal() throws IOException;

    /**
     * Reads pascal string.
     *
     * @param size length of string field
     * @return string read
     * @throws IOException in case of failure
     */
    String readPascalString(int size) throws IOException;

    /**
     * Reads char string.
     *
     * @param size length of string
     * @return string read
     * @throws IOException in case of failure
     */
    String readCharString(int size) throws IOException;


    /**
     * Returns the current offset in this file.
     *
     * @return the offset from the beginning of the file, in bytes, at which the
     *         next read occurs.
     * @exception IOException
     *                if an I/O error occurs.
     */
    long getFilePointer() throws IOException;

    /**
     * Allows reading of floats within the array until no more floats are there.
     *
     * @param length bytes of data
     * @return the chunk of data
     * @throws IOException in case of failure
     */
    IArrayInput readArray(int length) throws IOException;

    /**
     * Read array of floats containing a time series of values for dimx dimension.
     *
     * @param dimx time steps
     * @param dimy values per time step
     * @return array of floats as a two dimensional array
     * @throws IOException in case of failure
     */
    float[][] readFortranFloatArray(int dimx, int dimy) throws IOException;

    /**
     * Read multiple floats from the file.
     *
     * @param count number of floats
     * @return floats being read
     * @throws IOException in case of failure
     */
    IArrayInput readFortranFloatArray(int count) throws IOException;

    /**
     * @return actual file pointer
     * @throws IOException in case of failure
     */
    long position() throws IOException;
}
