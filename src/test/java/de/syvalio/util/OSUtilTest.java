/*
 * OSUtil.getPID must equal the process id that the JVM's runtime management bean reports.
 */
package de.syvalio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.management.ManagementFactory;

import org.junit.jupiter.api.Test;

class OSUtilTest {

    @Test
    void givesTheIdOfThisProcess() {
        assertEquals(ManagementFactory.getRuntimeMXBean().getPid(), OSUtil.getPID());
    }
}
