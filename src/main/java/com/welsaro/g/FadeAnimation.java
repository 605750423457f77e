/*
 * Holds one float that approaches its target exponentially, plus two stateless easing curves.
 * Callers set a target and call update once per frame; getValue reads without advancing, and
 * setValue jumps at once with no animation.
 */
package com.welsaro.g;

/**
 * Moves one value smoothly toward a target, at the same pace whatever the frame rate: each
 * update closes the fraction 1 - e^(-speed * seconds) of the gap, so a speed of 14 covers about
 * three quarters of it in a tenth of a second. Also holds the easing curves the screens use.
 */
public final class FadeAnimation {

    /** A frame longer than this (a stall, a hidden screen) counts as this long, so no fade jumps. */
    private static final float MAX_STEP_SECONDS = 0.1f;

    private final float speed;
    private float value;
    private float target;
    /** 0 until the first update, which only starts the clock. */
    private long lastNanos;

    public FadeAnimation(float value, float speed) {
        this.value = value;
        this.target = value;
        this.speed = speed;
    }

    /** Any value, not only 0..1: scroll offsets and zoom factors use it too. */
    public void setTarget(float target) {
        this.target = target;
    }

    /** Advances toward the target and returns the new value; call it once per frame. */
    public float update() {
        long now = System.nanoTime();
        // The first call moves nothing because there is no earlier time; at 16 ms frames and speed
        // 14 each update closes 1 - e^-0.224, about a fifth of the gap.
        float seconds = lastNanos == 0 ? 0 : Math.min(MAX_STEP_SECONDS, (now - lastNanos) / 1.0e9f);
        lastNanos = now;
        value += (target - value) * (1 - (float) Math.exp(-speed * seconds));
        // Snaps the last sliver, so a finished fade reads exactly its target.
        if (Math.abs(target - value) < 0.001f) {
            value = target;
        }
        return value;
    }

    /** The current value, without advancing it. */
    public float getValue() {
        return value;
    }

    /** Jumps to the value at once, target included. */
    public void setValue(float value) {
        this.value = value;
        this.target = value;
    }

    /** 0..1 to 0..1, fast at first and slowing into 1. */
    public static float easeOutCubic(float t) {
        float inverse = 1 - t;
        // t 0.5 gives 1 - 0.125 = 0.875.
        return 1 - inverse * inverse * inverse;
    }

    /** 0..1 to 0..1, overshooting 1 a little before settling. */
    public static float easeOutBack(float t) {
        float c1 = 1.70158f, c3 = c1 + 1, u = t - 1;
        // At t 1, u is 0 and the result is exactly 1; at t 0 it is 1 - 2.70158 + 1.70158 = 0.
        return 1 + c3 * u * u * u + c1 * u * u;
    }
}
