/*
 * Checked exception for failures of the native core, raised by Core.check with the error code and
 * its name.
 */
package de.syvalio.graph.main.core.data.dt;

public class CoreException extends Exception {
    public CoreException(String s) {
        super(s);
    }

    public CoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
