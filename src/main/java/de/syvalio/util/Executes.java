package de.syvalio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.function.Function;
import java.util.stream.Stream;

public final class Executes {
    private Executes() {
        // final class
    }

    public static <T> T executeAndConsume(String[] command, Function<Stream<String>, T> parseCommand) throws IOException {
        // The line stream is only valid inside parseCommand, because the reader is closed as soon
        // as it returns. The result must not be a lazy view of the stream.
        return executeAndConsumeStream(command, (inputStream) -> {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
                return parseCommand.apply(br.lines());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * onError is returned when the process cannot be started or reading fails. Runtime exceptions
     * thrown by parseCommand still propagate.
     */
    public static <T> T executeAndConsume(String[] command, Function<Stream<String>, T> parseCommand, T onError) {
        return executeAndConsumeStream(command, (inputStream) -> {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
                return parseCommand.apply(br.lines());
            } catch (IOException e) {
                return onError;
            }
        }, onError);
    }

    public static <T> T executeAndConsumeStream(String[] command, Function<InputStream, T> parseCommand) throws IOException {
        Runtime runtime = Runtime.getRuntime();
        // Only standard output is handed to parseCommand. The exit status is never checked, and
        // the method does not wait for the process to end.
        final Process process = runtime.exec(command);
        final StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), false);
        errorGobbler.start();

        // Both the process input and its output are closed once parseCommand returns.
        try (final OutputStream os = process.getOutputStream();
             final InputStream is = process.getInputStream()) {
            return parseCommand.apply(is);
        }
    }


    public static <T> T executeAndConsumeStream(String[] command, Function<InputStream, T> parseCommand, T onError) {
        try {
            return executeAndConsumeStream(command, parseCommand);
        } catch (IOException e) {
            return onError;
        }
    }

    /**
     * Returns right after the readers start and does not wait for the process.
     */
    public static void executeLongRunningTask(String[] command) throws IOException {
        // to avoid deadlocks we must process the output because otherwise
        // the output buffers will be filled and the process will not finish

        final Process process = Runtime.getRuntime().exec(command);

        // With readStream false, output is read and thrown away just to drain the pipes.
        final StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), false);
        final StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), false);

        errorGobbler.start();
        outputGobbler.start();
    }

    private static class StreamGobbler extends Thread {

        private InputStream is;
        private StringBuilder output;
        private volatile boolean completed;
        private final String nl;

        /**
         * Create a new StreamGobbler object.
         *
         * @param is The stream to listen to, not null.
         * @param readStream True if the stream should be read.
         */
        public StreamGobbler(InputStream is, boolean readStream) {
            // Daemon threads do not keep the JVM alive if the process never ends.
            this.setDaemon(true);
            this.is = is;
            this.output = readStream ? new StringBuilder(256) : null;
            // Falls back to "\r\n" when the property is unset.
            this.nl = System.getProperty("line.separator", "\r\n");
        }

        @Override
        public void run() {
            this.completed = false;
            try (var br = new BufferedReader(new InputStreamReader(is))) {
                String line;
                while ((line = br.readLine()) != null) {
                    if (this.output != null) {
                        output.append(line).append(nl);
                    }
                }
            } catch (IOException ioe) {
                //ignore
            }
            // Also set after a read error. The field is volatile so other threads see the change.
            completed = true;
        }

        /**
         * Gets the text which has been streamed.
         *
         * @return The streamed text, may be empty if nothing has been streamed,
         *          or null if the stream is not read.
         */
        String getOutput() {
            return output != null ? output.toString() : null;
        }

        /**
         * Checks whether the whole stream is processed.
         *
         * @return true if the stream has been processed completly.
         */
        boolean isCompleted() {
            return completed;
        }
    }
}
