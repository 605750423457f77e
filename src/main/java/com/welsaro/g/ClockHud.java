/*
 * Shows the current wall-clock time as "h:mm a" or "HH:mm", depending on the Format mode, through
 * the shared text-box rendering of TextHudElement.
 */
package com.welsaro.g;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClockHud extends TextHudElement {

    private final ModeSetting format = register(new ModeSetting("Format", "12 Hour", "12 Hour", "24 Hour"));

    /**
     * Each element keeps its own formatter instances and reuses them on every refresh.
     */
    private final SimpleDateFormat format12 = new SimpleDateFormat("h:mm a");
    private final SimpleDateFormat format24 = new SimpleDateFormat("HH:mm");

    public ClockHud() {
        super("Clock", "Displays the current time", 0.005f, 0.16f);
        setIcon('\uEA70');
    }

    @Override
    public long refreshMillis() {
        // The text base class re-reads the time at most once per second instead of every frame.
        return 1_000;
    }

    @Override
    public String getText() {
        return (format.is("12 Hour") ? format12 : format24).format(new Date());
    }
}
