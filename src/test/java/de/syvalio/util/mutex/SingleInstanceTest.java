/*
 * Joining with a newline and splitting again must return the same array, also for arguments that
 * hold a newline or backslashes, or are empty.
 */
package de.syvalio.util.mutex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class SingleInstanceTest {

    @Test
    void argumentsWithSeparatorsSurviveTheRoundTrip() {
        String[] args = {"-f", "line one\nline two", "C:\\data\\", "\\n", ""};
        assertArrayEquals(args, SingleInstance.stringToArray(SingleInstance.arrayToString(args, "\n"), "\n"));
    }
}
