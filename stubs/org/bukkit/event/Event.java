// Stand-in for the Paper server API (not served here): something that happened, handed to the listeners.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    /** The state behind Cancellable, for the events that declare it. */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
