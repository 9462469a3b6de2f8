/*
 * Reads a file through a read-only memory-mapped window of at most 16 MiB that starts at the
 * absolute offset windowStart. The constructor maps the first window, picks the byte order from
 * the leading bytes, logs a header and seeks back to offset 0. seek and skipBytes move by
 * remapping a new window at the target offset. Of the primitive getters only readFloat remaps when
 * the window runs short. getFilePointer and length report values within the current window.
 */
package de.syvalio.graph.main.core.data.file;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Buffered implementation for accessing files in java.
 */
public class BufferedDataInput implements IDataInput {

    public static final int BUFFER_SIZE = 16 * 1024 * 1024;

    private static final Logger LOGGER = LoggerFactory.getLogger(BufferedDataInput.class);

    private FileChannel fc;
    private ByteOrder byteOrder;
    private MappedByteBuffer bb;
    /**
     * Absolute file offset of position 0 in bb; windowStart + bb.position() is the absolute read
     * offset.
     */
    private long windowStart;

    private BufferedDataInput(final File file) throws IOException {
        final var fis = new FileInputStream(file);

        this.fc = fis.getChannel();
        try {
            bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, Math.min(fc.size(), BUFFER_SIZE));


            /*
             * Detect byte order from the two leading words.
             */
            bb.order(ByteOrder.LITTLE_ENDIAN);
            // Both words are read little-endian. If either matches its constant, the order stays
            // little-endian; otherwise the buffer and byteOrder switch to big-endian so that later
            // windows keep it.
            final var word1 = bb.getShort();
            final var word2 = bb.getShort();

            if (word1 == (short) 0xfeca || word2 == (short) 0xbeeb) {
                // LittleEndian
            } else {
                // BE order
                bb.order(ByteOrder.BIG_ENDIAN);
                byteOrder = ByteOrder.BIG_ENDIAN;
            }

            // header is stored as pascal string
            final String header = readPascalString(9);
            LOGGER.info(header);
            seek(0);
        } catch (IOException | RuntimeException e) {
            // Closing the stream also closes its channel, so a failed constructor leaves no file
            // open.
            fis.close();
            throw e;
        }
    }

    public BufferedDataInput(String str) throws IOException {
        this(new File(str));
    }

    @Override
    public long getFilePointer() throws IOException {
        return bb.position();
    }

    @Override
    public long length() throws IOException {
        return bb.limit();
    }

    void remap(long pos) throws IOException {
        // The window covers the lesser of the bytes left after pos and 16 MiB. For a 20 MiB file,
        // remapping at 2 MiB maps 16 MiB and remapping at 8 MiB maps 12 MiB. The order is set
        // again because each new mapping starts big-endian.
        bb = fc.map(FileChannel.MapMode.READ_ONLY, pos, Math.min((fc.size() - pos), BUFFER_SIZE));
        windowStart = pos;
        bb.order(byteOrder);
    }

    @Override
    public void seek(long pos) throws IOException {
        remap(pos);
    }

    @Override
    public long readCardinal() throws IOException {
        return bb.getLong();
    }

    /*
     * Reads a pascal string and returns result as a Java
     * string. The string is prefixed with the number of characters
     * and ends in the size of the field that they are in.
     *
     * Example: <04> "Test" "XXX" --> "Test"
     */
    @Override
    public String readPascalString(int size) throws IOException {
        final long prevPosition = bb.position();

        // A negative length byte makes the array allocation throw NegativeArraySizeException.
        final byte len = bb.get();

        final byte[] pstr = new byte[len];
        bb.get(pstr);

        // When padding remains, skipping remaps, so the window then begins at the end of the
        // field.
        skipBytes(size - len);

        LOGGER.info("readPascalString({}) from {} to {} ", size, prevPosition, bb.position());
        return new String(pstr, StandardCharsets.UTF_8);
    }

    @Override
    public String readCharString(int size) throws IOException {
        final long prevPosition = bb.position();

        final byte[] pstr = new byte[size];
        bb.get(pstr);

        LOGGER.info("readCharString({}) from {} to {} ", size, prevPosition, bb.position());
        return new String(pstr, StandardCharsets.UTF_8);
    }

    @Override
    public IArrayInput readArray(int length) throws IOException {
        return null;
    }

    @Override
    public float[][] readFortranFloatArray(int dimx, int dimy) throws IOException {
        return EMPTY_FLOATS;
    }

    @Override
    public IArrayInput readFortranFloatArray(int count) throws IOException {
        // The check counts only the bytes left in the current window. A count that crosses the
        // window end throws BufferUnderflowException even when the file holds more data.
        if (count < 0 || count > bb.remaining() / 4) {
            throw new BufferUnderflowException();
        }
        final byte[] bytes = new byte[count * 4];

        bb.get(bytes);
        return new BufferedArrayInput(bytes, byteOrder);
    }

    @Override
    public void close() throws IOException {
        fc.close();
        fc = null;
        bb = null;
    }

    @Override
    public void readFully(@NotNull byte[] buffer) throws IOException {
        bb.get(buffer);
    }

    @Override
    public void readFully(@NotNull byte[] buffer, int off, int len) throws IOException {
        bb.get(buffer, off, len);
    }

    @Override
    public int skipBytes(int n) throws IOException {
        // Non-positive counts skip nothing. Otherwise the window is remapped at the absolute
        // target: with windowStart 0, position 10 and n 5, it remaps at 15 and returns 15 + 0 - 10
        // = 5.
        if (n <= 0) {
            return 0;
        }
        final long pos = windowStart + bb.position();
        seek(pos + n);
        return (int) (windowStart + bb.position() - pos);
    }

    @Override
    public boolean readBoolean() throws IOException {
        return bb.get() != 0;
    }

    @Override
    public byte readByte() throws IOException {
        return bb.get();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return bb.get() & 0xff;
    }

    @Override
    public short readShort() throws IOException {
        return bb.getShort();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return bb.getShort() & 0xffff;
    }

    @Override
    public char readChar() throws IOException {
        return bb.getChar();
    }

    @Override
    public int readInt() throws IOException {
        return bb.getInt();
    }

    @Override
    public long readLong() throws IOException {
        return bb.getLong();
    }

    @Override
    public float readFloat() throws IOException {

        // Remaps at the absolute offset when fewer than four bytes remain, so a float that
        // straddles the window end is read whole.
        if (bb.limit() - bb.position() < 4) {
            remap(windowStart + bb.position());
        }
        return bb.getFloat();
    }

    @Override
    public double readDouble() throws IOException {

        return bb.getDouble();
    }

    @Override
    public long position() throws IOException {
        throw new UnsupportedOperationException("do not call me");
    }

    @Override
    public String readLine() throws IOException {
        final var input = new StringBuilder(128);
        int ch = -1;
        boolean eol = false;
        while (!eol) {
            // Each byte becomes one char without charset decoding. '\n' ends the line, and so does
            // '\r', which also consumes a '\n' directly after it.
            switch (ch = bb.get()) {
            case -1:
            case '\n':
                eol = true;
                break;
            case '\r':
                eol = true;
                final long cur = getFilePointer();
                if ((bb.get()) != '\n') {
                    seek(cur);

                }
                break;
            default:
                input.append((char) ch);
                break;
            }
        }

        // null is returned only when the line ended on -1 with nothing read.
        if ((ch == -1) && (input.length() == 0)) {
            return null;
        }
        return input.toString();
    }

    @Override
    public @NotNull String readUTF() throws IOException {
        // DataInputStream.readUTF reads a two-byte length and then modified UTF-8 bytes through
        // this object's own readers.
        return DataInputStream.readUTF(this);
    }
}
