/*
 * Shows status messages in one label by cycling through all registered messages on a background
 * scheduler thread, showing one every msWait milliseconds, and falls back to a default text when
 * none are registered. displayMessage registers a message and returns an id for removeMessage.
 * Timed messages count down on each showing and drop out at zero. The message map is shared
 * between caller threads and the scheduler, while label updates are posted to the Swing event
 * thread.
 */
package de.syvalio.graph.main.util.guiutil.statusbar;

import de.syvalio.util.ThreadFactories;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.jdesktop.swingx.JXStatusBar;
import org.jetbrains.annotations.Nullable;

public class StatusBar extends JXStatusBar implements IStatusBar {
    private static final long serialVersionUID = -2389452030314732688L;
    private final JLabel label;
    private final Map<Long, StatusBarElement> messages = new ConcurrentHashMap<>();
    private final StatusBarElement defaultMsg;
    private final AtomicLong counterID = new AtomicLong();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, ThreadFactories.newNamedThreadFactory("statusbar"));
    @Nullable
    private ScheduledFuture<?> scheduledFuture;
    private int msWait;

    public StatusBar(final String defaultMsg, final int msWait) {
        super();
        this.msWait = msWait;
        setLayout(new BorderLayout());

        label = new JLabel(defaultMsg);
        add(label, BorderLayout.CENTER);
        setBorder(new BevelBorder(BevelBorder.LOWERED));

        // Counter -1 keeps the default permanent, and id -1 cannot clash with registered ids,
        // which start at 0.
        this.defaultMsg = new StatusBarElement(-1, defaultMsg, -1, DisplayIcon.INFO_ICON);

        startScheduler();
    }

    @Override
    public long displayMessage(String message) {
        // A count of -1 keeps the message in the rotation until removeMessage is called.
        return displayMessageInternal(message, -1, DisplayIcon.INFO_ICON);
    }

    @Override
    public long displayMessage(String message, int showMs) {
        return displayMessage(message, showMs, DisplayIcon.INFO_ICON);
    }

    @Override
    public long displayMessage(String message, DisplayIcon icon) {
        return displayMessageInternal(message, -1, icon);
    }

    @Override
    public long displayMessage(String message, int showMs, DisplayIcon icon) {
        // Converts a duration into a number of showings. For example, 5000 ms at msWait 2000 gives
        // round(2.5)=3, and 100 ms gives 0, which is raised to 1 so the message appears at least
        // once.
        int showXTimes = Math.round((float) showMs / (float) msWait);
        showXTimes = Math.max(1, showXTimes);
        return displayMessageInternal(message, showXTimes, icon);
    }

    private long displayMessageInternal(String message, int showXTimes, DisplayIcon displayIcon) {
        final long messageId = counterID.getAndIncrement();
        messages.put(messageId, new StatusBarElement(messageId, message, showXTimes, displayIcon));
        return messageId;
    }

    @Override
    public void removeMessage(final long messageID) {
        messages.remove(messageID);
    }

    public void stopStatusBar() {
        scheduler.shutdownNow();
    }

    @Override
    public void setWaitTime(int wait) {
        this.msWait = wait;
        if (scheduledFuture != null) {
            // Interrupting the running pass makes handleMessages return from its sleep before the
            // schedule restarts with the new period.
            scheduledFuture.cancel(true);
        }
        startScheduler();
    }

    private void showMessage(StatusBarElement element) {
        SwingUtilities.invokeLater(() -> {
                label.setIcon(element.icon().icon());
                label.setText(element.message());
            });
    }

    private void startScheduler() {
        // Fixed-rate runs of one task never overlap, so a pass that sleeps longer than msWait only
        // delays the next pass.
        scheduledFuture = scheduler.scheduleAtFixedRate(this::handleMessages, 0, msWait, TimeUnit.MILLISECONDS);
    }

    private void handleMessages() {
        if (!messages.isEmpty()) {
            // Iterates over a copy so that additions and removals from other threads during the
            // sleeps do not disturb this pass. Each message stays visible for about msWait before
            // the next one replaces it.
            for (StatusBarElement element : new ArrayList<>(messages.values())) {
                int counter = element.counter();
                if (counter >= 0) {
                    showMessage(element);
                    // A message created with 3 showings is displayed on three passes and removed
                    // on the third, when the count reaches 0.
                    if (element.decrementCounter() == 0) {
                        removeMessage(element.id());
                    }
                } else {
                    showMessage(element);
                }

                try {
                    Thread.sleep(msWait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (Exception ignored) {

                }
            }
        } else {
            showMessage(defaultMsg);
        }
    }
}
