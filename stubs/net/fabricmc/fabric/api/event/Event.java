// Stand-in for Fabric API (not the real library): an event with its registered listeners.
package net.fabricmc.fabric.api.event;

/**
 * Listeners are kept in registration order; {@link #invoker()} returns one T that calls them all.
 */
public abstract class Event<T> {
    protected volatile T invoker;

    /** The combined listener: calling it fires the event. */
    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
