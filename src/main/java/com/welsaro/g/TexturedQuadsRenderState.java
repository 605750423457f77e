/*
 * Collects textured rectangles, each with its own colour, into flat arrays with Builder, and wraps
 * them in a record that the GUI renderer turns into vertices. Builder.add appends one quad and
 * widens a running min/max box. build snaps that box to whole pixels, maps it through the pose and
 * clips it to the scissor to give the element's screen bounds. buildVertices later replays the
 * stored quads four corners at a time through the same pose. One Builder can be reused in the
 * cycle reset, add, build.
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
 * quads holds 8 floats per quad (x0, y0, x1, y1, u0, v0, u1, v1), and colors holds one color per
 * quad.
 */
public record TexturedQuadsRenderState(
        TextureSetup textureSetup,
        Matrix3x2f pose,
        float[] quads,
        int[] colors,
        int count,
        @Nullable ScreenRectangle scissorArea,
        @Nullable ScreenRectangle bounds
) implements GuiElementRenderState {
    @Override
    public void buildVertices(VertexConsumer consumer) {
        // count, not the array length, bounds the loop.
        for (int i = 0; i < count; i++) {
            // Quad i starts at float offset i * 8: quad 3 reads quads[24] through quads[31].
            int q = i * 8;
            float x0 = quads[q];
            float y0 = quads[q + 1];
            float x1 = quads[q + 2];
            float y1 = quads[q + 3];
            float u0 = quads[q + 4];
            float v0 = quads[q + 5];
            float u1 = quads[q + 6];
            float v1 = quads[q + 7];
            int color = colors[i];
            // Corners go out as (x0,y0), (x0,y1), (x1,y1), (x1,y0), each taking the uv of its
            // edges.
            consumer.addVertexWith2DPose(pose, x0, y0).setUv(u0, v0).setColor(color);
            consumer.addVertexWith2DPose(pose, x0, y1).setUv(u0, v1).setColor(color);
            consumer.addVertexWith2DPose(pose, x1, y1).setUv(u1, v1).setColor(color);
            consumer.addVertexWith2DPose(pose, x1, y0).setUv(u1, v0).setColor(color);
        }
    }

    @Override
    public RenderPipeline pipeline() {
        // Every quad shares this pipeline and the record's single textureSetup, so quads that need
        // different textures go into separate states.
        return RenderPipelines.GUI_TEXTURED;
    }

    /**
     * Call reset before the first add, or bounds start from the field defaults of 0 and take in
     * the origin.
     */
    public static final class Builder {
        /**
         * 512 floats is 64 quads of 8, matching the 64 colour slots below.
         */
        private float[] quads = new float[512];
        private int[] colors = new int[64];
        /**
         * Quads added since the last reset; it indexes both arrays.
         */
        private int count;
        private float minX;
        private float minY;
        private float maxX;
        private float maxY;

        public void reset() {
            count = 0;
            // The extremes start at opposite ends, so the first add sets all four bounds outright.
            minX = minY = Float.MAX_VALUE;
            maxX = maxY = -Float.MAX_VALUE;
        }

        public boolean isEmpty() {
            return count == 0;
        }

        public void add(float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1, int color) {
            // Capacity starts at 64 quads and doubles when full, with 8 floats in quads per color
            // slot.
            if (count == colors.length) {
                // Growth is triggered only by colors filling up. At count 64 the arrays become
                // 1024 floats and 128 colours, room for 128 quads.
                quads = Arrays.copyOf(quads, count * 16);
                colors = Arrays.copyOf(colors, count * 2);
            }
            int q = count * 8;
            quads[q] = x0;
            quads[q + 1] = y0;
            quads[q + 2] = x1;
            quads[q + 3] = y1;
            quads[q + 4] = u0;
            quads[q + 5] = v0;
            quads[q + 6] = u1;
            quads[q + 7] = v1;
            // count moves on only after all eight floats are written, so it always names the next
            // free slot.
            colors[count++] = color;
            // Minimums read only x0/y0 and maximums only x1/y1, so x0 <= x1 and y0 <= y1 is
            // assumed.
            minX = Math.min(minX, x0);
            minY = Math.min(minY, y0);
            maxX = Math.max(maxX, x1);
            maxY = Math.max(maxY, y1);
        }

        /**
         * Reads the min/max box gathered since the last reset; pose and scissor go into the record
         * as given, the scissor as scissorArea.
         */
        public TexturedQuadsRenderState build(TextureSetup textureSetup, Matrix3x2f pose, @Nullable ScreenRectangle scissor) {
            // Whole-pixel rectangle with one pixel of slack. For example, minX 2.5 and maxX 10.2
            // give x 2 and width ceil(8.2)+1 = 10.
            ScreenRectangle local = new ScreenRectangle((int) Math.floor(minX), (int) Math.floor(minY),
                    (int) Math.ceil(maxX - Math.floor(minX)) + 1, (int) Math.ceil(maxY - Math.floor(minY)) + 1);
            // Local bounds go through the pose to screen space, then are clipped to the scissor
            // when given.
            ScreenRectangle bounds = local.transformMaxBounds(pose);
            if (scissor != null) {
                bounds = scissor.intersection(bounds);
            }
            // The arrays are trimmed copies, so the builder can be reset and refilled without
            // touching this state.
            return new TexturedQuadsRenderState(textureSetup, pose, Arrays.copyOf(quads, count * 8), Arrays.copyOf(colors, count),
                    count, scissor, bounds);
        }
    }
}
