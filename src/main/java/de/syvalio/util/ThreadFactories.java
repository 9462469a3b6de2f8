package de.syvalio.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Factories for threads with readable names.
 */
public final class ThreadFactories {

    private ThreadFactories() {
        // only static utility methods
    }

    /**
     * Threads are named prefix-1, prefix-2, ... and are daemon threads, so they never keep the JVM
     * alive.
     */
    public static ThreadFactory newNamedThreadFactory(String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
