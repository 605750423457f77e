// Stand-in for Minecraft (not the real game): the window's size and GUI scale (no real window).
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;
    /**
     * Set once in the constructor. This stub offers no way to change it, while the game's Window
     * takes a new scale from the options.
     */
    private int guiScale;
    private String title = "";

    /** The game's default 854x480. */
    public Window() {
        this(854, 480);
    }

    /** The GUI scale starts as the largest that keeps at least 320x240 scaled pixels. */
    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        int scale = 1;
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        this.guiScale = scale;
    }

    /** The stand-in has no real window: the title is only kept. */
    public void setTitle(String title) {
        this.title = title;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Rounded up, as in the game. */
    public int getGuiScaledWidth() {
        return (width + guiScale - 1) / guiScale;
    }

    public int getGuiScaledHeight() {
        return (height + guiScale - 1) / guiScale;
    }
}
