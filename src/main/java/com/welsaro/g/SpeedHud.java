/*
 * A tick handler records each tick's horizontal distance as a speed in a ten-slot ring buffer. It
 * keeps their mean in speed, which getText formats every 100 milliseconds.
 */
package com.welsaro.g;

import java.util.Locale;

/** Shows your horizontal movement speed in blocks per second, averaged over the last ten ticks. */
public class SpeedHud extends TextHudElement {
    private static final int SAMPLES = 10;
    private final double[] samples = new double[SAMPLES];
    private int index;
    /**
     * NaN means there is no previous position, so the first tick after a null player only records
     * where the player is.
     */
    private double lastX = Double.NaN;
    private double lastZ;
    private double speed;

    public SpeedHud() {
        super("Speed", "Your movement speed", 0.005f, 0.27f);
        setIcon('\uEC82');
    }

    @Subscribe
    public void onTick(EmptyEvent event) {
        LocalPlayer player = game().player();
        if (player == null) {
            lastX = Double.NaN;
            speed = 0;
            return;
        }
        if (!Double.isNaN(lastX)) {
            double dx = player.x() - lastX;
            double dz = player.z() - lastZ;
            double blocksPerTick = Math.sqrt(dx * dx + dz * dz);
            // Moves over 10 blocks in a tick (teleports, respawns) count as standing still.
            samples[index] = blocksPerTick > 10 ? 0 : blocksPerTick * 20.0;
            index = (index + 1) % SAMPLES;
            double sum = 0;
            for (double s : samples) sum += s;
            // The mean always divides by ten, so after a reset the old samples still count until
            // ten new ticks replace them.
            speed = sum / SAMPLES;
        }
        lastX = player.x();
        lastZ = player.z();
    }

    @Override
    public long refreshMillis() {
        return 100;
    }

    @Override
    public String getText() {
        return String.format(Locale.ROOT, "%.2f m/s", speed);
    }

    @Override
    public String getDummyText() {
        return "5.61 m/s";
    }
}
