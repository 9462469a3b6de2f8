/*
 * Runs work on the Swing event dispatch thread or the JavaFX application thread. If the caller is
 * already on that thread the work runs inline; otherwise it goes to an executor such as
 * invokeLater, invokeAndWait or Platform.runLater. Every public entry point funnels into the
 * invokeOnThread helpers, which take the thread check as a Supplier. Callable variants wrap the
 * work in a FutureTask and return it, so results and exceptions are read through get().
 */
package de.syvalio.util;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdtUtilities {

    private static final Logger logger = LoggerFactory.getLogger(EdtUtilities.class);

    /**
     * Logs and returns when the wait is interrupted or the runnable throws on the EDT. The inline
     * check matters because SwingUtilities.invokeAndWait throws an Error when called from the EDT
     * itself.
     */
    public static void invokeOnEdtOrWait(Runnable runnable) {
        try {
            invokeOnThreadOrThrowableExecutor(SwingUtilities::isEventDispatchThread, runnable, SwingUtilities::invokeAndWait);
        } catch (InterruptedException | InvocationTargetException e) {
            logger.error(e.getMessage(), e);
        }
    }

    public static void invokeOnEdtOrLater(final Runnable runnable) {
        invokeOnEdtOrExecutor(runnable, SwingUtilities::invokeLater);
    }

    public static void invokeOnEdtOrExecutor(final Runnable runnable, final Executor executor) {
        invokeOnThreadOrExecutor(SwingUtilities::isEventDispatchThread, runnable, executor);
    }

    public static <V> FutureTask<V> invokeOnEdtOrWait(final Callable<V> callable) throws InvocationTargetException, InterruptedException {
        return invokeOnThreadOrThrowableExecutor(SwingUtilities::isEventDispatchThread, callable, SwingUtilities::invokeAndWait);
    }

    /**
     * Off the EDT the returned task may not have run yet, and get() blocks until the EDT has run
     * it.
     */
    public static <V> FutureTask<V> invokeOnEdtOrLater(final Callable<V> callable) {
        return invokeOnEdtOrExecutor(callable, SwingUtilities::invokeLater);
    }

    public static <V> FutureTask<V> invokeOnEdtOrExecutor(final Callable<V> callable, final Executor executor) {
        return invokeOnThreadOrExecutor(SwingUtilities::isEventDispatchThread, callable, executor);
    }

    /**
     * Platform.runLater cannot wait, so the runnable is wrapped in a FutureTask and get() supplies
     * the wait. An exception from the runnable arrives as an ExecutionException and is only
     * logged.
     */
    public static void invokeOnFxOrWait(final Runnable runnable) {
        FutureTask<Void> futureTask = invokeOnThreadOrExecutor(Platform::isFxApplicationThread, () -> {
            runnable.run();
            return null;
        }, Platform::runLater);
        try {
            futureTask.get();
        } catch (InterruptedException | ExecutionException e) {
            logger.error(e.getMessage(), e);
        }
    }

    public static <V> V invokeOnFxOrWait(final Callable<V> callable) {
        FutureTask<V> task = invokeOnThreadOrExecutor(Platform::isFxApplicationThread, callable, Platform::runLater);
        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            logger.error(e.getMessage(), e);
            // Callers receive the callable's exception two levels down the cause chain, inside the
            // ExecutionException wrapped by this RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public static void invokeOnFxOrExecutor(final Runnable runnable, final Executor executor) {
        invokeOnThreadOrExecutor(Platform::isFxApplicationThread, runnable, executor);
    }

    public static void invokeOnThreadOrExecutor(Supplier<Boolean> isThread, final Runnable runnable, final Executor executor) {
        if (isThread.get()) runnable.run();
        else executor.execute(runnable);
    }

    public static <V> FutureTask<V> invokeOnThreadOrExecutor(Supplier<Boolean> isThread, final Callable<V> callable, final Executor executor) {
        FutureTask<V> futureTask = new FutureTask<>(callable);
        // Running the FutureTask inline captures any exception from the callable inside the task
        // instead of throwing it here. In the Runnable overload above, the exception propagates to
        // the caller.
        if (isThread.get()) futureTask.run();
        else executor.execute(futureTask);
        return futureTask;
    }

    /**
     * An executor whose execute may throw the checked exceptions of SwingUtilities.invokeAndWait,
     * so that method can be passed as a method reference.
     */
    public interface ThrowableExecutor {
        void execute(Runnable runnable) throws InvocationTargetException, InterruptedException;
    }

    public static void invokeOnThreadOrThrowableExecutor(Supplier<Boolean> isThread, final Runnable runnable, final ThrowableExecutor executor) throws InvocationTargetException, InterruptedException {
        if (isThread.get()) runnable.run();
        else executor.execute(runnable);
    }

    public static <V> FutureTask<V> invokeOnThreadOrThrowableExecutor(Supplier<Boolean> isThread, final Callable<V> callable, final ThrowableExecutor executor) throws InvocationTargetException, InterruptedException {
        FutureTask<V> tFutureTask = new FutureTask<>(callable);
        if (isThread.get()) tFutureTask.run();
        else executor.execute(tFutureTask);
        return tFutureTask;
    }
}
