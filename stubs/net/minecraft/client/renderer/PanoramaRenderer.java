// Stand-in for Minecraft (not the real game): the title-screen panorama (nothing is drawn here).
package net.minecraft.client.renderer;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class PanoramaRenderer {
    public void extractRenderState(GuiGraphicsExtractor graphics, int width, int height) {
    }
}
