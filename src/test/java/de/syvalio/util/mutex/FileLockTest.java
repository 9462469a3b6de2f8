/*
 * Creates a FileLock on an arg file in a temporary directory; its listener completes a future with
 * the first argument array it receives. The test writes a newline-joined UTF-8 argument list into
 * the file as a second start would, and expects the same array back. The lock is released in
 * finally.
 */
package de.syvalio.util.mutex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.sanityinc.jargs.CmdLineParser;

import de.syvalio.util.SingleInstanceListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileLockTest {

    @TempDir
    Path dir;

    @Test
    void argumentsWrittenToTheArgFileReachTheRunningInstance() throws Exception {
        CompletableFuture<String[]> received = new CompletableFuture<>();
        File argFile = dir.resolve("WUFIGraph.arg.1").toFile();
        FileLock running = new FileLock(argFile);
        running.addSingleInstanceListener(new SingleInstanceListener() {
            @Override
            public void newActivation(String[] args) {
                received.complete(args);
            }

            @Override
            public void newActivation(CmdLineParser parser) {
            }
        });
        try {
            // what a second start writes into the arg file of the chosen instance
            // "-f\n" and 60 bytes of path put the two-byte "\u00c4" across the first 64 bytes
            String[] args = {"-f", "/data/" + "x".repeat(53) + "/\u00c4u\u00dfere wall one.w6p"};
            Files.write(argFile.toPath(), SingleInstance.arrayToString(args, "\n").getBytes(StandardCharsets.UTF_8));
            // get throws a TimeoutException if the listener is not called within 10 seconds.
            assertArrayEquals(args, received.get(10, TimeUnit.SECONDS));
        } finally {
            running.releaseLock();
        }
    }
}
