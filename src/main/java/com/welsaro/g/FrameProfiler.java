package com.welsaro.g;

import java.util.Arrays;

/**
 * Per-frame render timing for the debug overlay. Sections accumulate wall
 * time between a {@link #start()} / {@link #end} pair; {@link #frame()} marks
 * frame boundaries so the readout can show frame rate and frame time too.
 */
public final class FrameProfiler {

    public enum Section {
        HUD("hud"),
        SCREEN("screen"),
        NOTIFICATIONS("toasts"),
        COSMETICS("cosmetics");

        private final String summaryKey;

        Section(String summaryKey) {
            this.summaryKey = summaryKey;
        }
    }

    /**
     * The array is sized from Section.values(), so adding a section needs no other change here.
     */
    private static final long[] TOTALS = new long[Section.values().length];
    private static long frames;
    private static long framesNanos;
    private static long lastFrame;

    private FrameProfiler() {
    }

    /** Wall-clock marker for a section's start; pair with {@link #end}. */
    public static long start() {
        return System.nanoTime();
    }

    public static void end(Section section, long startedAt) {
        // Adds rather than replaces, so several timed spans in one frame sum together.
        TOTALS[section.ordinal()] += System.nanoTime() - startedAt;
    }

    /** Marks a frame boundary; the first call only sets the reference time. */
    public static void frame() {
        long now = System.nanoTime();
        if (lastFrame != 0) {
            // frames counts intervals between calls, so the first call after reset adds nothing.
            framesNanos += now - lastFrame;
            frames++;
        }
        lastFrame = now;
    }

    /** Clears the sample window. */
    public static void reset() {
        Arrays.fill(TOTALS, 0L);
        frames = 0;
        framesNanos = 0;
        lastFrame = 0;
    }

    /** e.g. {@code "fps=144 frame=6.94ms hud=38us screen=0us ..."} */
    public static String summary() {
        // Also guards the divisions below against zero.
        if (frames == 0) {
            return "no frames";
        }
        StringBuilder out = new StringBuilder();
        // Average frame time. For example, 1000 frames over 6.94e9 ns gives 6.94 ms, which is 144
        // fps.
        double frameMs = (framesNanos / 1_000_000.0) / frames;
        out.append("fps=").append(Math.round(1000.0 / frameMs))
                .append(" frame=").append(String.format("%.2f", frameMs)).append("ms");
        for (Section section : Section.values()) {
            out.append(' ').append(section.summaryKey).append('=')
                    .append((TOTALS[section.ordinal()] / 1000L) / frames).append("us");
        }
        return out.toString();
    }
}
