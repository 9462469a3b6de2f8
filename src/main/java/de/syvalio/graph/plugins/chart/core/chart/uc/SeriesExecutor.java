/*
 * Creates cached thread pools whose threads carry a pool number and a thread number, so the first
 * pool's third thread is named "SeriesWorker-pool-0-thread-2". Pool numbers count up across all
 * calls, and thread numbers count up within each pool.
 */
package de.syvalio.graph.plugins.chart.core.chart.uc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public final class SeriesExecutor
{
    private static final AtomicInteger POOL_COUNTER = new AtomicInteger();

    private SeriesExecutor()
    {
    }

    public static ExecutorService executorService()
    {
        // The cast relies on newCachedThreadPool returning a ThreadPoolExecutor, whose thread
        // factory can be replaced.
        ThreadPoolExecutor executorService = (ThreadPoolExecutor) Executors.newCachedThreadPool();

        int poolCounter = POOL_COUNTER.getAndIncrement();
        AtomicInteger threadCounter = new AtomicInteger();

        executorService.setThreadFactory( r ->
        {
            return new Thread( r, "SeriesWorker-pool-" + poolCounter + "-thread-" + threadCounter.getAndIncrement() );
        } );

        return executorService;
    }
}
