/*
 * Holds a single cancelled flag that listeners set and the poster reads once dispatch returns; it
 * starts false.
 */
package com.welsaro.g;

/** An event a listener can cancel, stopping what it announces. */
public abstract class CancellableEvent extends Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
