package com.welsaro.g;

/**
 * Sets the time of day on the client only.
 */
public class TimeChanger extends Module {

    private final ModeSetting time = register(new ModeSetting("Time",
            "Day", "Sunrise", "Day", "Noon", "Sunset", "Night", "Midnight", "Custom", "Fast Cycle"));
    private final NumberSetting hour = register(new NumberSetting("Hour", 12.0, 0.0, 23.5, 0.5));
    private final NumberSetting cycleSpeed = register(new NumberSetting("Cycle Speed", 10.0, 2.0, 60.0, 1.0));

    public TimeChanger() {
        super("Time Changer", "Sets the time of day just for you (day, night...)", Category.VISUAL);
        setIcon('\uEA70');
        hour.visibleWhen(() -> time.is("Custom"));
        cycleSpeed.visibleWhen(() -> time.is("Fast Cycle"));
    }

    /**
     * The chosen time of day, kept within the current day of the real time.
     * {@code Custom} uses a 0–24 clock hour where 6 maps to tick 0.
     */
    public long overrideTime(long real) {
        // floorDiv keeps the day number and replaces only the time within it, also for negative
        // times. 50000 gives 48000 + ticks, and -100 gives -24000 + ticks.
        long day = Math.floorDiv(real, 24000L) * 24000L;
        return day + ticksOfDay();
    }

    private long ticksOfDay() {
        switch (time.get()) {
            case "Sunrise":
                return 23200;
            case "Noon":
                return 6000;
            case "Sunset":
                return 12500;
            case "Night":
                return 14500;
            case "Midnight":
                return 18000;
            case "Custom":
                double clockHour = hour.get();
                // Example: hour 3 gives -3000, which wraps to 21000. Hour 6 gives 0.
                return Math.floorMod(Math.round((clockHour - 6.0) * 1000.0), 24000);
            case "Fast Cycle":
                double period = cycleSpeed.get();
                // Cycle Speed is seconds per full day, so at 10 the clock loops every 10 seconds.
                return System.currentTimeMillis() * 24000L / (long) (period * 1000.0) % 24000;
            default:
                // The "Day" mode lands here.
                return 1000;
        }
    }
}
