/*
 * Shows JVM heap use as a percent and in megabytes, recomputed every 500 milliseconds.
 */
package com.welsaro.g;

/** The memory HUD element: the JVM's heap usage. */
public class MemoryHud extends TextHudElement {

    public MemoryHud() {
        super("Memory", "Shows memory usage", 0.005f, 0.5f);
        setIcon('\uEAB1');
    }

    @Override
    public long refreshMillis() {
        return 500;
    }

    @Override
    public String getText() {
        Runtime runtime = Runtime.getRuntime();
        long used = (runtime.totalMemory() - runtime.freeMemory()) >> 20;
        long max = runtime.maxMemory() >> 20;
        // The >> 20 shifts turn bytes into whole MiB; a zero max gives 0 percent instead of
        // dividing by zero.
        long pct = max > 0 ? used * 100 / max : 0;
        return "Mem " + pct + "% " + used + "/" + max + " MB";
    }
}
