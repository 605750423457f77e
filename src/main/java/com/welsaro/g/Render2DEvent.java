/*
 * Carries one frame's HUD drawing data to listeners: the GUI-scaled screen size and the partial
 * tick, fixed at construction and read through getters.
 */
package com.welsaro.g;

/** Posted once a frame inside the HUD layer, while the 2D renderer is open. */
public class Render2DEvent extends Event {

    private final int width;
    private final int height;
    private final float partialTicks;

    /** The GUI-scaled screen size and the frame's partial tick. */
    public Render2DEvent(int width, int height, float partialTicks) {
        this.width = width;
        this.height = height;
        this.partialTicks = partialTicks;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getPartialTicks() {
        return partialTicks;
    }
}
