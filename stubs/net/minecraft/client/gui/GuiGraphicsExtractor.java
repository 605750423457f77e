// Stand-in for Minecraft (not the real game): collects what a GUI frame draws; nothing is rasterised.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.ScissorStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Everything drawn lands in the render state with the pose and scissor in effect: each blit,
 * sprite, fill, item, skin and entity as an {@link Element}, each string drawn with the game's font
 * as a {@link DrawnText} at its transformed position.
 */
public class GuiGraphicsExtractor {
    public final GuiRenderState guiRenderState;
    public final ScissorStack scissorStack = new ScissorStack();

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int guiWidth;
    private final int guiHeight;

    /** Host side: one frame's extractor over the given render state. */
    public GuiGraphicsExtractor(GuiRenderState guiRenderState, int guiWidth, int guiHeight) {
        this.guiRenderState = guiRenderState;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Later elements go on a layer above the earlier ones; the order of the element list already says so. */
    public void nextStratum() {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissorStack.push(new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose));
    }

    public void disableScissor() {
        scissorStack.pop();
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        submit("fill", null, RenderPipelines.GUI, x0, y0, x1, y1, color, color);
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
        submit("gradient", null, RenderPipelines.GUI, x0, y0, x1, y1, colorTop, colorBottom);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, -1);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        submit("sprite", sprite, pipeline, x, y, x + width, y + height, color, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int color) {
        // u, v and the texture sizes are ignored and the whole rectangle is recorded, unlike
        // Minecraft, which draws only that region of the texture.
        submit("blit", texture, pipeline, x, y, x + width, y + height, color, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, -1);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        // The region and UV arguments are dropped here as well.
        submit("blit", texture, pipeline, x, y, x + width, y + height, color, color);
    }

    /** Keeps the plain text at its position under the current pose; the line is 9 px high. */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        ScreenRectangle scissor = scissorStack.peek();
        ScreenRectangle bounds = new ScreenRectangle(x, y, font.width(text), 9).transformMaxBounds(pose);
        if (scissor != null) bounds = scissor.intersection(bounds);
        // The shadow flag is ignored, unlike Minecraft, which draws a darker copy of the text one
        // pixel down and right when it is true.
        guiRenderState.addGuiElement(new DrawnText(text.getString(), at.x, at.y, color, scissor, bounds));
    }

    /** A 16x16 item icon; empty stacks draw nothing. */
    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) submit("item", stack, RenderPipelines.GUI_TEXTURED, x, y, x + 16, y + 16, -1, -1);
    }

    /** The durability bar of a damaged item, as the game draws it. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the durability bar is recorded, unlike Minecraft, which also draws the stack count
        // and the cooldown overlay here.
        if (stack.isEmpty() || !stack.isDamageableItem() || stack.getDamageValue() <= 0) return;
        int max = stack.getMaxDamage();
        float left = Math.max(0f, (max - stack.getDamageValue()) / (float) max);
        int width = Math.round(13f - stack.getDamageValue() * 13f / max);
        int color = 0xFF000000 | java.awt.Color.HSBtoRGB(left / 3f, 1f, 1f);
        fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
        fill(x + 2, y + 13, x + 2 + width, y + 14, color);
    }

    public void skin(Model<?> model, Identifier texture, float scale, float rotationX, float rotationY, float pivotY,
            int x0, int y0, int x1, int y1) {
        // The model, scale, rotations and pivot are ignored here, as are the entity arguments
        // below, unlike Minecraft, which renders the model inside the box.
        submit("skin", texture, RenderPipelines.GUI_TEXTURED, x0, y0, x1, y1, -1, -1);
    }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
            Quaternionf cameraRotation, int x0, int y0, int x1, int y1) {
        submit("entity", state, RenderPipelines.GUI_TEXTURED, x0, y0, x1, y1, -1, -1);
    }

    private void submit(String kind, Object subject, RenderPipeline pipeline, int x0, int y0, int x1, int y1,
            int color, int bottomColor) {
        ScreenRectangle area = new ScreenRectangle(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
        Matrix3x2f at = new Matrix3x2f(pose);
        ScreenRectangle scissor = scissorStack.peek();
        ScreenRectangle bounds = area.transformMaxBounds(at);
        if (scissor != null) bounds = scissor.intersection(bounds);
        guiRenderState.addGuiElement(new Element(kind, subject, pipeline, at, area, color, bottomColor, scissor, bounds));
    }

    /** A string drawn with the game's font: plain text, position after the pose, ARGB colour. No glyphs are built. */
    public record DrawnText(String text, float x, float y, int color, ScreenRectangle scissorArea, ScreenRectangle bounds)
            implements GuiElementRenderState {

        @Override
        public void buildVertices(VertexConsumer consumer) {
        }

        @Override
        public RenderPipeline pipeline() {
            return RenderPipelines.GUI_TEXTURED;
        }

        @Override
        public TextureSetup textureSetup() {
            return TextureSetup.noTexture();
        }
    }

    /**
     * One drawn rectangle. kind is fill, gradient, sprite, blit, item, skin or entity; subject is
     * the sprite or texture id, the item stack or the entity state.
     */
    public record Element(String kind, Object subject, RenderPipeline pipeline, Matrix3x2f pose, ScreenRectangle area,
            int color, int bottomColor, ScreenRectangle scissorArea, ScreenRectangle bounds) implements GuiElementRenderState {

        @Override
        public void buildVertices(VertexConsumer consumer) {
            float x0 = area.x();
            float y0 = area.y();
            float x1 = x0 + area.width();
            float y1 = y0 + area.height();
            // Each quad always spans UV 0 to 1, whatever sprite, atlas or texture region was asked
            // for.
            consumer.addVertexWith2DPose(pose, x0, y0).setUv(0f, 0f).setColor(color);
            consumer.addVertexWith2DPose(pose, x0, y1).setUv(0f, 1f).setColor(bottomColor);
            consumer.addVertexWith2DPose(pose, x1, y1).setUv(1f, 1f).setColor(bottomColor);
            consumer.addVertexWith2DPose(pose, x1, y0).setUv(1f, 0f).setColor(color);
        }

        /** Vanilla draws are not bound to a GPU texture in the stand-in. */
        @Override
        public TextureSetup textureSetup() {
            return TextureSetup.noTexture();
        }
    }
}
