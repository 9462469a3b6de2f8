/*
 * Holds one status message with its id, icon and remaining display count. StatusBar decrements the
 * count after each showing and removes the message when it reaches zero.
 */
package de.syvalio.graph.main.util.guiutil.statusbar;

import java.util.concurrent.atomic.AtomicInteger;

public class StatusBarElement {
    private final long id;
    private final String message;
    private final DisplayIcon icon;

    // Anzahl wie oft message angezeigt werden soll (bei -1 dauerhaft)
    private final AtomicInteger counter;

    StatusBarElement(long id, String message, int counter, DisplayIcon icon) {
        this.id = id;
        this.message = message;
        this.counter = new AtomicInteger(counter);
        this.icon = icon;
    }

    public long id() {
        return id;
    }

    public String message() {
        return message;
    }

    public int counter() {
        return counter.get();
    }

    public DisplayIcon icon() {
        return icon;
    }

    public int decrementCounter() {
        // Returns the count after decrementing, which StatusBar compares with 0. StatusBar only
        // calls this while the count is not negative.
        return counter.decrementAndGet();
    }
}
