// Stand-in for Minecraft (not the real game): the resource-loading overlay, present as a mixin target.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Fade timestamps are in milliseconds; -1 means the fade has not started. */
public class LoadingOverlay {
    private final boolean fadeIn;
    private float currentProgress;
    private long fadeOutStart = -1L;
    private long fadeInStart = -1L;

    public LoadingOverlay(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /** The first frame starts the fade-in. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (fadeIn && fadeInStart == -1L) fadeInStart = System.nanoTime() / 1_000_000L;
    }
}
