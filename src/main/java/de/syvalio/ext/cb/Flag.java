/*
 * Enum form of the FLAG_ constants, each id a distinct power of two from 1 to 16.
 */
package de.syvalio.ext.cb;

public enum Flag {
    INSERT(1),
    UPDATE(1 * 2),
    DELETE(1 * 4),
    STEP(1 * 8),
    FINISHED(1 * 16);

    private final int id;
    Flag(int id) { this.id = id; }
    public int id() { return id; }
}
