/*
 * Freezes one batch of builder output into a record the GUI renderer can draw later. of copies the
 * vertex and colour arrays and computes a pixel-aligned bounding box through the pose.
 * buildVertices then replays each stored vertex through the pose with its colour, using the plain
 * GUI pipeline and no texture.
 */
package com.welsaro.g;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Arrays;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2f;
import org.jspecify.annotations.Nullable;

/**
 * Untextured sibling of TexturedQuadsRenderState: a snapshot of one ShapeBuilder shape, as quads
 * of coloured vertices (x, y per vertex in {@code vertices}) drawn with {@code pose} inside
 * {@code scissorArea}.
 */
public record ShapeRenderState(
        Matrix3x2f pose,
        float[] vertices,
        int[] colors,
        int count,
        @Nullable ScreenRectangle scissorArea,
        @Nullable ScreenRectangle bounds
) implements GuiElementRenderState {

    /**
     * Copies the builder's vertices, so it can be reset and refilled right after. The bounds are
     * the vertices' whole-pixel box through the pose, clipped to {@code clip} when given.
     */
    public static ShapeRenderState of(Matrix3x2f pose, ShapeBuilder shapes, @Nullable ScreenRectangle clip) {
        // Only the first count vertices are copied, so the builder's spare capacity is left
        // behind.
        int count = shapes.vertexCount();
        float[] vertices = Arrays.copyOf(shapes.positions(), count * 2);
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            minX = Math.min(minX, vertices[i * 2]);
            minY = Math.min(minY, vertices[i * 2 + 1]);
            maxX = Math.max(maxX, vertices[i * 2]);
            maxY = Math.max(maxY, vertices[i * 2 + 1]);
        }
        // Same rounding as TexturedQuadsRenderState.Builder.build: one pixel of slack on the far sides.
        ScreenRectangle local = new ScreenRectangle((int) Math.floor(minX), (int) Math.floor(minY),
                (int) Math.ceil(maxX - Math.floor(minX)) + 1, (int) Math.ceil(maxY - Math.floor(minY)) + 1);
        // Worked example: minX 2.3 and maxX 10.6 give x 2 and width ceil(8.6) + 1 = 10. The local
        // box is then mapped through the pose into screen space.
        ScreenRectangle bounds = local.transformMaxBounds(pose);
        if (clip != null) {
            bounds = clip.intersection(bounds);
        }
        // The clip becomes the scissor area, and the colours are copied too, so the builder can be
        // reused at once.
        return new ShapeRenderState(pose, vertices, Arrays.copyOf(shapes.colors(), count), count, clip, bounds);
    }

    @Override
    public void buildVertices(VertexConsumer consumer) {
        for (int i = 0; i < count; i++) {
            // The pose is applied as each vertex is emitted; the stored positions stay in local
            // GUI units.
            consumer.addVertexWith2DPose(pose, vertices[i * 2], vertices[i * 2 + 1]).setColor(colors[i]);
        }
    }

    @Override
    public RenderPipeline pipeline() {
        return RenderPipelines.GUI;
    }

    @Override
    public TextureSetup textureSetup() {
        return TextureSetup.noTexture();
    }
}
