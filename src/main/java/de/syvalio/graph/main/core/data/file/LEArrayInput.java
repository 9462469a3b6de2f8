package de.syvalio.graph.main.core.data.file;

/**
 * Reads floats from a little endian byte array.
 */
public class LEArrayInput implements IArrayInput {

    /**
     * The caller's array is held as given. pos is a byte offset and is a multiple of 4 after seek.
     */
    private final byte[] bytes;
    private int pos;

    /**
     * Constructs an input over the given bytes.
     * 
     * @param bytes little endian encoded floats
     */
    public LEArrayInput(byte[] bytes) {
	this.bytes = bytes;
	this.pos = 0;
    }

    /**
     * Returns the next float in the array.
     * 
     * @return value
     */
    @Override
    public float readFloat() {

	// Assembles the bytes least significant first. The top byte needs no mask because shifting it
	// by 24 discards its sign extension. Example: bytes 00 00 80 3F give 0x3F800000, which is
	// 1.0f.
	final int i = (bytes[pos + 3] << 24) | ((bytes[pos + 2] & 0xff) << 16) | ((bytes[pos + 1] & 0xff) << 8)
		| (bytes[pos] & 0xff);

	pos += 4;

	return Float.intBitsToFloat(i);
    }

    /**
     * Returns the number of float elements.
     *
     * @return the number of elements
     */
    @Override
    public long getCount() {
	// Trailing bytes that do not make up a whole float are not counted.
	return bytes.length / 4;
    }

    @Override
    public void readFloats(float[] dst, int offset, int len) {
	// offset is a float index into the source; dst is always filled from index 0.
	seek(offset);
	for (int i = 0; i < len; i++) {
	    dst[i] = readFloat();
	}
    }

    /**
     * Seeks to the position in the stream.
     *
     * @param pos position where to set the read pointer of the stream
     */

    @Override
    public void seek(int pos) {
	// Converts the float index into a byte offset.
	this.pos = pos * 4;
    }

}
