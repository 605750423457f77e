// Stand-in for Minecraft (not the real game): the resource-loading overlay; the stand-in has nothing to load, so its load is done at once.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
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

    /**
     * The first frame starts the fade-in; each frame eases the progress towards the load's (done: 1). The load being
     * done, the fade-out starts (after a fade-in's second), and two seconds into it the game drops the overlay.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        long now = System.nanoTime() / 1_000_000L;
        if (fadeIn && fadeInStart == -1L) fadeInStart = now;
        // Nothing is drawn, unlike Minecraft, which draws the logo and a progress bar from this
        // value.
        currentProgress = Math.min(1.0f, currentProgress * 0.95f + 0.05f);
        if (fadeOutStart == -1L && (!fadeIn || now - fadeInStart >= 1000L)) fadeOutStart = now;
        if (fadeOutStart > -1L && now - fadeOutStart >= 2000L) Minecraft.getInstance().setOverlay(null);
    }
}
