/*
 * Base for emotes: a fixed id, name and duration in ticks, where a duration of zero or less means
 * the emote loops, plus helpers that subclasses use to convert degrees and to fade a pose in and
 * out.
 */
package com.welsaro.g;

public abstract class Emote {
    private final String id;
    private final String name;
    private final int durationTicks;

    public Emote(String id, String name, int durationTicks) {
        this.id = id;
        this.name = name;
        this.durationTicks = durationTicks;
    }

    public abstract void animate(BodyPose model, float ticks);

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getDurationTicks() {
        return this.durationTicks;
    }

    public boolean isLooping() {
        return this.durationTicks <= 0;
    }

    public static float rad(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    public float blend(float ticks, float blendTicks) {
        if (this.isLooping()) {
            // Looping emotes only ramp in, for example reaching 0.5 at tick 2 with blendTicks 4.
            return Math.min(1.0F, ticks / blendTicks);
        } else {
            // For a non-looping emote, takes the smaller of the ramp-in and ramp-out values,
            // clamped to 0..1. For example, duration 40, blendTicks 4 and ticks 38 give min(1,
            // 0.5) = 0.5.
            return Math.max(0.0F, Math.min(Math.min(1.0F, ticks / blendTicks), Math.min(1.0F, (this.durationTicks - ticks) / blendTicks)));
        }
    }
}
