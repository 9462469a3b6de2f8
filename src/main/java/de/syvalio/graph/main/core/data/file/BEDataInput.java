/*
 * Reads big-endian binary files through the netCDF RandomAccessFile as an IDataInput. Primitive
 * reads delegate to the wrapped file, whose byte order the constructor sets. Cardinals, Pascal
 * strings and character strings are decoded byte by byte here. Bulk reads first pass
 * checkedByteCount, which bounds the request by the bytes left in the file, then hand the bytes to
 * a BufferedArrayInput that decodes them as big-endian floats. Reads advance the one shared file
 * pointer, so calls must follow the file layout in order.
 */
package de.syvalio.graph.main.core.data.file;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

import ucar.unidata.io.RandomAccessFile;

/**
 * Wrapper for reading big endian formatted files.
 */
public class BEDataInput implements IDataInput {

    /**
     * Wrapped RandomAccessFile from the netcdf library.
     */
    private RandomAccessFile raf;

    /**
     * Constructs a UCAR based random access file with big endian order.
     *
     * @param filename to be read.
     * @throws IOException on file access exception
     */
    public BEDataInput(@NotNull String filename) throws IOException {
        this.raf = new RandomAccessFile(filename, "r");
        // Must follow the open so that the delegated readShort, readInt, readFloat and similar
        // decode big-endian.
        this.raf.order(RandomAccessFile.BIG_ENDIAN);
    }


    @Override
    public void readFully(@NotNull byte[] buffer) throws IOException {
        raf.readFully(buffer);
    }


    @Override
    public void readFully(@NotNull byte[] buffer, int off, int len) throws IOException {
        raf.readFully(buffer, off, len);
    }


    @Override
    public int skipBytes(int n) throws IOException {
        return raf.skipBytes(n);
    }


    @Override
    public boolean readBoolean() throws IOException {
        return raf.readBoolean();
    }


    @Override
    public byte readByte() throws IOException {
        return raf.readByte();
    }


    @Override
    public int readUnsignedByte() throws IOException {
        return raf.readUnsignedByte();
    }


    @Override
    public short readShort() throws IOException {
        return raf.readShort();
    }


    @Override
    public int readUnsignedShort() throws IOException {
        return raf.readUnsignedShort();
    }


    @Override
    public char readChar() throws IOException {
        return raf.readChar();
    }


    @Override
    public int readInt() throws IOException {
        return raf.readInt();
    }


    @Override
    public long readLong() throws IOException {
        return raf.readLong();
    }


    @Override
    public float readFloat() throws IOException {
        return raf.readFloat();
    }


    @Override
    public double readDouble() throws IOException {
        return raf.readDouble();
    }


    @Override
    public String readLine() throws IOException {
        return raf.readLine();
    }


    @Override
    public @NotNull String readUTF() throws IOException {
        return raf.readUTF();
    }


    @Override
    public long length() throws IOException {
        return raf.length();
    }


    @Override
    public void seek(long pos) throws IOException {
        raf.seek(pos);
    }


    @Override
    public void close() throws IOException {
        raf.close();
        // Cleared after closing; the data that owns this input closes it once.
        raf = null;
    }


    @Override
    public long readCardinal() throws IOException {
        // Decodes the next four bytes, high byte first, as an unsigned 32-bit value, so the result
        // is never negative. Bytes 00 00 01 02 give 258 and FF FF FF FF give 4294967295. Only four
        // of the eight buffer slots are filled.
        final byte[] buf = new byte[8];
        raf.readFully(buf, 0, 4);
        return ((long) (buf[0] & 0xff) << 24) | ((long) (buf[1] & 0xff) << 16) | ((long) (buf[2] & 0xff) << 8) |
                ((long) (buf[3] & 0xff));
    }


    @Override
    public String readPascalString(int size) throws IOException {
        // The first byte holds the character count, and the field occupies size bytes after it.
        // With size 9 and count 4, four bytes become characters and five are skipped, which leaves
        // the pointer at the next field. A negative count bounds the loop by size instead.
        final byte chars = raf.readByte();

        final var sb = new StringBuilder(size);
        for (int i = 0; i < chars || chars < 0 && i < size; i++) {
            sb.append((char) raf.readByte());
        }

        raf.skipBytes(size - chars);

        sb.trimToSize();
        return sb.toString();
    }


    @Override
    public String readCharString(int size) throws IOException {
        final var sb = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            final int current = raf.readByte();

            // map signed bytes to the range 0..255
            if (current < 0) {
                // For example, byte -23 becomes char 233.
                sb.append((char) (256 + current));
            } else {
                sb.append((char) current);
            }

        }
        sb.trimToSize();
        return sb.toString();
    }


    @Override
    public long getFilePointer() throws IOException {
        return raf.getFilePointer();
    }


    @Override
    public IArrayInput readArray(int length) throws IOException {
        // The buffer holds length bytes, so the returned input offers length / 4 floats; trailing
        // bytes past the last whole float are not readable as floats.
        final byte[] buffer = new byte[checkedByteCount(length, 1)];
        readFully(buffer);

        return new BufferedArrayInput(buffer, ByteOrder.BIG_ENDIAN);
    }


    @Override
    public float[][] readFortranFloatArray(int dimx, int dimy) throws IOException {
        return EMPTY_FLOATS;
    }


    @Override
    public IArrayInput readFortranFloatArray(int count) throws IOException {
        final byte[] bytes = new byte[checkedByteCount(count, 4)];
        raf.readFully(bytes);
        return new BufferedArrayInput(bytes, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Rejects negative counts and counts beyond the bytes left, before anything is allocated.
     * Dividing the remaining bytes keeps the test free of overflow, and the Integer.MAX_VALUE
     * bound keeps the cast exact. For example, 100 floats with 300 bytes remaining fail because
     * 100 exceeds 300 / 4 = 75.
     */
    private int checkedByteCount(long elements, int elementSize) throws IOException {
        final long remaining = raf.length() - raf.getFilePointer();
        if (elements < 0 || elements > remaining / elementSize || elements > Integer.MAX_VALUE / elementSize) {
            throw new EOFException("cannot read " + elements + " elements, " + remaining + " bytes remaining");
        }
        return (int) (elements * elementSize);
    }


    @Override
    public long position() throws IOException {
        return raf.getFilePointer();
    }
}
