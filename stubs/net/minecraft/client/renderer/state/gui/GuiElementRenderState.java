// Stand-in for Minecraft (not the real game): one GUI element as recorded for drawing.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

public interface GuiElementRenderState {
    void buildVertices(VertexConsumer consumer);

    RenderPipeline pipeline();

    TextureSetup textureSetup();

    /** Null when not clipped. */
    ScreenRectangle scissorArea();

    /** Null when not known. */
    ScreenRectangle bounds();
}
