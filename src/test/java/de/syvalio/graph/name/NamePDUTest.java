/*
 * Puts a NamePDU into a JNDITable under its pid, reads it back, puts it again after a name change,
 * and removes it in finally. The static block points user.home to a new temporary folder when the
 * class is initialised.
 */
package de.syvalio.graph.name;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class NamePDUTest {

    static {
        try {
            System.setProperty("user.home", Files.createTempDirectory("names-home").toString());
        } catch (IOException e) {
            // A static initializer may not throw a checked exception, so the IOException is
            // wrapped.
            throw new IllegalStateException(e);
        }
    }

    @Test
    void boundNameIsLookedUpAgain() {
        JNDITable<NamePDU> table = new JNDITable<>();
        NamePDU name = new NamePDU("project 1");
        try {
            table.put(name.getPID(), name);
            NamePDU found = table.get(name.getPID());
            assertEquals(name, found);
            assertEquals("project 1", found.getName());

            // a second put under the same pid replaces the name
            name.setName("/data/wall.w2g");
            table.put(name.getPID(), name);
            assertEquals("/data/wall.w2g", table.get(name.getPID()).getName());
            assertTrue(table.values().contains(name));
        } finally {
            // Removing the entry in finally takes it out of the table even when an assertion
            // fails.
            table.remove(name.getPID());
        }
    }
}
