package com.welsaro.g;

/**
 * Lets mixins mark a client level as owning its daylight clock.
 */
public interface DaylightClockMarker {
    /**
     * The welsaro$ prefix keeps this name apart from the level's own methods.
     */
    void welsaro$setDaylightClock(boolean owned);
}
