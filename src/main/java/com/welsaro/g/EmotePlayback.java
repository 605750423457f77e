/*
 * Pairs an emote with the wall-clock moment it started and reports the elapsed time in game ticks
 * at 50 ms per tick.
 */
package com.welsaro.g;

public class EmotePlayback {
    private final Emote emote;
    private final long startTime;

    public EmotePlayback(Emote emote) {
        this.emote = emote;
        this.startTime = System.currentTimeMillis();
    }

    public Emote getEmote() {
        return this.emote;
    }

    public float getTime() {
        // For example, 1250 ms elapsed gives 25.0 ticks; wall-clock time keeps counting regardless
        // of frame rate.
        return (System.currentTimeMillis() - this.startTime) / 50.0F;
    }

    public boolean isFinished() {
        // Looping emotes never finish, and others finish once the elapsed ticks reach the
        // duration.
        return !this.emote.isLooping() && this.getTime() >= this.emote.getDurationTicks();
    }
}
