/*
 * Shows latency to the server in milliseconds, refreshed each second, and 0 ms while not in a
 * world.
 */
package com.welsaro.g;

/** The ping HUD element. */
public class PingHud extends TextHudElement {

    public PingHud() {
        super("Ping", "Displays your latency to the server", 0.005f, 0.11f);
        setIcon('\uEB52');
    }

    @Override
    public long refreshMillis() {
        return 1000;
    }

    @Override
    public String getText() {
        return (game().inWorld() ? game().ping() : 0) + " ms";
    }

    @Override
    public String getDummyText() {
        return "42 ms";
    }
}
