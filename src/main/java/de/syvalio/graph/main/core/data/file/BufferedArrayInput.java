/*
 * Decodes a byte array as floats in the given byte order, with positions counted in floats.
 * readFloat, seek and readFloats all move the one cursor of the float view.
 */
package de.syvalio.graph.main.core.data.file;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferedArrayInput implements IArrayInput {

    private final FloatBuffer fb;

    public BufferedArrayInput(byte[] data, ByteOrder byteOrder) {
        final var bb = ByteBuffer.wrap(data);
        bb.order(byteOrder);
        this.fb = bb.asFloatBuffer();
    }

    @Override
    public long getCount() {
        return fb.limit();
    }

    @Override
    public float readFloat() {
        return fb.get();
    }

    @Override
    public void readFloats(float[] dst, int pos, int len) {
        // Starts at float index pos but always writes into dst from index 0.
        fb.position(pos);
        fb.get(dst, 0, len);
    }

    @Override
    public void seek(int pos) {
        fb.position(pos);
    }


}
