/*
 * Callback through which a Throwable is passed on for handling.
 */
package de.syvalio.graph.main.core.exception;

public interface IExceptionHandler {

    void processException(Throwable ex);
}
