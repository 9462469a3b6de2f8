/*
 * Contract for showing permanent or timed status messages, where each call returns an id that
 * removeMessage accepts, and for changing the display interval.
 */
package de.syvalio.graph.main.util.guiutil.statusbar;

public interface IStatusBar {
    long displayMessage(String message);

    long displayMessage(String message, int showMs);

    long displayMessage(String message, DisplayIcon errorIcon);

    long displayMessage(String message, int showMs, DisplayIcon errorIcon);

    void removeMessage(long messageID);

    void setWaitTime(int wait);
}
