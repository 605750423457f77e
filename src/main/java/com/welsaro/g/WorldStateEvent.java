package com.welsaro.g;

/** Tells whether the client is in a world. */
public class WorldStateEvent extends Event {

    private final boolean inWorld;

    /**
     * Fixed at construction, so listeners can only read it.
     */
    public WorldStateEvent(boolean inWorld) {
        this.inWorld = inWorld;
    }

    public boolean isInWorld() {
        return inWorld;
    }
}
