/*
 * Float source over decoded bytes; the shown implementations position by float index.
 */
package de.syvalio.graph.main.core.data.file;

public interface IArrayInput {

    float readFloat();

    void readFloats(float[] dst, int pos, int len);

    long getCount();

    void seek(int pos);
}
