/*
 * Shows the game's frame rate as "N FPS", re-read every 250 milliseconds, and is enabled by
 * default.
 */
package com.welsaro.g;

/** The FPS HUD element. */
public class FpsHud extends TextHudElement {

    public FpsHud() {
        super("FPS", "Displays your frames per second", 0.005f, 0.01f);
        setIcon('\uEAB1');
        setDefaultEnabled(true);
    }

    @Override
    public long refreshMillis() {
        return 250;
    }

    @Override
    public String getText() {
        return game().fps() + " FPS";
    }
}
