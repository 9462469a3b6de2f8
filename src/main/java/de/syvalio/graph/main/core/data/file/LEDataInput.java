/*
 * Reads little-endian binary files through the netCDF RandomAccessFile as an IDataInput. Primitive
 * reads delegate to the wrapped file once the constructor has set its order. Cardinals, Pascal
 * strings and character strings are decoded byte by byte here. Bulk float reads first pass
 * checkedByteCount, then read all the bytes at once. They decode them little-endian, either
 * eagerly into a float[][] through LEArrayInput or on demand through a BufferedArrayInput.
 */
package de.syvalio.graph.main.core.data.file;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

import ucar.unidata.io.RandomAccessFile;

/**
 * Wraps {@link RandomAccessFile} from netcdf library with a little-endian
 * order.
 */
public class LEDataInput implements IDataInput {

    /** Buffer for reading cardinals. */
    private byte[] buf;

    /** Wrapped {@link RandomAccessFile}. */
    private final RandomAccessFile raf;

    /**
     * Constructs a UCAR based random access file with little endian order.
     *
     * @param filename to be read.
     * @throws IOException on file access exception
     */
    public LEDataInput(@NotNull String filename) throws IOException {
        this.raf = new RandomAccessFile(filename, "r");
        // Set before any read so that the delegated readInt, readFloat and similar decode
        // little-endian.
        this.raf.order(RandomAccessFile.LITTLE_ENDIAN);
        // Scratch buffer reused by readCardinal; only its first four bytes are filled.
        buf = new byte[8];
    }

    @Override
    public void readFully(@NotNull byte[] buffer) throws IOException {
        raf.readFully(buffer, 0, buffer.length);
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
    public long readCardinal() throws IOException {
        // Assembles the four bytes low byte first into an unsigned 32-bit value. Bytes 02 01 00 00
        // give 258, and FF FF FF FF give 4294967295 rather than -1.
        raf.readFully(buf, 0, 4);

        return ((long) ((buf[3]) & 0xFF) << 24) | ((long) ((buf[2]) & 0xFF) << 16) | ((long) ((buf[1]) & 0xFF) << 8)
                | ((long) ((buf[0]) & 0xFF));
    }


    @Override
    public void close() throws IOException {
        raf.close();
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
    public String readPascalString(int size) throws IOException {
        // Same field layout as the big-endian reader: a count byte, the characters, then padding
        // up to size. With size 9 and count 4, the last five bytes are skipped.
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
            // readUnsignedByte maps each byte into 0..255, so byte 0xE9 becomes char 233.
            sb.append((char) raf.readUnsignedByte());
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
        // Returns length / 4 little-endian floats; bytes past the last whole float are not
        // readable as floats.
        final byte[] buffer = new byte[checkedByteCount(length, 1)];
        readFully(buffer);
        return new BufferedArrayInput(buffer, ByteOrder.LITTLE_ENDIAN);
    }


    @Override
    public float[][] readFortranFloatArray(int dimx, int dimy) throws IOException {
        // Negative dimensions are rejected first. The product is taken as a long, so 50000 x 50000
        // = 2500000000 reaches checkedByteCount instead of wrapping to a negative int.
        if (dimx < 0 || dimy < 0) {
            throw new EOFException("invalid array dimensions " + dimx + " x " + dimy);
        }
        final int byteCount = checkedByteCount((long) dimx * dimy, 4);
        final float[][] result = new float[dimx][dimy];

        final byte[] bytes = new byte[byteCount];
        raf.readFully(bytes);
        final IArrayInput input = new LEArrayInput(bytes);

        // Fills row by row: for dimx 2 and dimy 3, the floats f0 to f5 land as result[0] = f0, f1,
        // f2 and result[1] = f3, f4, f5.
        for (int i = 0; i < dimx; i++) {
            for (int j = 0; j < dimy; j++) {
                result[i][j] = input.readFloat();
            }
        }
        return result;
    }


    @Override
    public IArrayInput readFortranFloatArray(int count) throws IOException {
        final byte[] bytes = new byte[checkedByteCount(count, 4)];
        raf.readFully(bytes);

        return new BufferedArrayInput(bytes, ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Negative counts, counts beyond the bytes left and products beyond int range throw
     * EOFException before any allocation. For example, 10 floats with 39 bytes left fail because
     * 10 > 39 / 4 = 9.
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
