/*
 * Writes one small binary file per byte order and reads it back through IDataInput with
 * LEDataInput and BEDataInput. The checks cover a short, a length-prefixed string in a fixed
 * field, an int, a plain character string and a float array. They also check the file pointer at
 * the end, seek, and an EOFException when an array reaches past the end of the file.
 */
package de.syvalio.graph.main.core.data.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataInputTest {

    @TempDir
    Path dir;

    /**
     * short -310, "xyz" in a pascal field of 9, int 7, "ab\u00e9", floats 1.5 and -2.25, in the
     * given byte order.
     */
    private String write(ByteOrder order) throws IOException {
        // 2 bytes of short, 10 of pascal field (length byte plus 9), 4 of int, 3 characters and
        // two floats of 4 each, 27 bytes in all.
        ByteBuffer b = ByteBuffer.allocate(2 + 10 + 4 + 3 + 8).order(order);
        // The length byte 3 says how many of the following 9 bytes belong to the string. Byte 0xE9
        // must come back as é, one character per byte.
        b.putShort((short) -310).put(new byte[] {3, 'x', 'y', 'z', 0, 0, 0, 0, 0, 0}).putInt(7).put(new byte[] {'a', 'b', (byte) 0xE9}).putFloat(1.5f).putFloat(-2.25f);
        Path file = dir.resolve(order + ".bin");
        Files.write(file, b.array());
        return file.toString();
    }

    private static void check(IDataInput in) throws IOException {
        assertEquals(-310, in.readShort());
        assertEquals("xyz", in.readPascalString(9));
        assertEquals(7, in.readInt());
        assertEquals("ab\u00e9", in.readCharString(3));
        IArrayInput floats = in.readFortranFloatArray(2);
        assertEquals(1.5f, floats.readFloat());
        assertEquals(-2.25f, floats.readFloat());
        // After all 27 bytes are read, the pointer stands at the end of the file.
        assertEquals(in.length(), in.getFilePointer());
        // Offset 19 (2 + 10 + 4 + 3) is where the floats start. Three floats need 12 bytes, but
        // only 8 remain.
        in.seek(19);
        assertThrows(EOFException.class, () -> in.readFortranFloatArray(3));
        in.close();
    }

    @Test
    void littleEndianReaderReadsWhatWasWritten() throws IOException {
        check(new LEDataInput(write(ByteOrder.LITTLE_ENDIAN)));
    }

    @Test
    void bigEndianReaderReadsWhatWasWritten() throws IOException {
        check(new BEDataInput(write(ByteOrder.BIG_ENDIAN)));
    }
}
