/*
 * Implements the Renderer drawing surface on Minecraft's GUI graphics context, which begin binds
 * and end releases; while no context is bound, draw calls return without drawing. Each shape call
 * resets one shared ShapeBuilder to the current physical pixel size, fills it and queues it as a
 * single GUI element that carries a copy of the pose and the top scissor rectangle. Smooth text is
 * laid out by a per-font FontRenderer atlas, and its glyph quads are batched per atlas page, with
 * each page uploaded once as a linearly filtered texture. Game text, textures, items, effect icons
 * and player models move the pose and then call the vanilla graphics methods.
 */
package com.welsaro.g;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Welsaro's immediate-mode draw surface backed by Minecraft graphics calls. */
public final class GuiCanvas implements Renderer {

    /**
     * One builder is reused by every shape call, and shapes() clears it first, so each shape must
     * be submitted before the next shape starts.
     */
    private final ShapeBuilder shapes = new ShapeBuilder();
    /**
     * Holds one atlas per SmoothFont, built on first use and kept for as long as the canvas lives;
     * keys are matched by SmoothFont's equals and hashCode.
     */
    private final Map<SmoothFont, FontRenderer> atlases = new HashMap<>();
    /**
     * Counter that gives each uploaded atlas page its own texture id within this canvas.
     */
    private int nextPage;
    private GuiGraphicsExtractor graphics;
    /**
     * Nesting count of begin calls: only the outermost begin binds a context, and only the end
     * that matches it clears the context.
     */
    private int depth;

    /** Binds the current screen graphics context. */
    public void begin(final GuiGraphicsExtractor g) {
        // Example: begin(a) then begin(b) moves depth from 0 to 1 and binds a, then from 1 to 2
        // and leaves a bound, so b is ignored.
        if (depth++ == 0) graphics = g;
    }

    /** Releases the graphics context at the end of rendering. */
    public void end() {
        // Clamping at zero stops an extra end from pushing depth below zero, which would keep the
        // next begin from binding its context.
        if (--depth <= 0) {
            depth = 0;
            graphics = null;
        }
    }

    public GuiGraphicsExtractor graphics() {
        return graphics;
    }

    /** Returns the size of one physical pixel in GUI units under the current transform. */
    private float pixelSize() {
        final Matrix3x2fStack pose = graphics.pose();
        // This is the length of the pose's first column, the scale along x; y is not measured.
        // Example: GUI scale 2 with pose scale 1.5 gives 1/(2*1.5) ≈ 0.333 GUI units per pixel.
        // The 0.01 floor keeps a zero scale from dividing by zero. A context must be bound.
        float transformX = (float) Math.sqrt(pose.m00 * pose.m00 + pose.m01 * pose.m01);
        return 1f / Math.max(0.01f, Minecraft.getInstance().getWindow().getGuiScale() * transformX);
    }

    /** Resets and returns the shape builder. */
    private ShapeBuilder shapes() {
        // The pixel size is read at each call, so shapes are sized for the pose in effect now, not
        // the pose from the builder's last use.
        shapes.reset(pixelSize());
        return shapes;
    }

    /** Submits the accumulated shapes with the current pose and scissor. */
    private void submit() {
        // An empty builder queues no element.
        if (shapes.vertexCount() == 0) return;
        final ScreenRectangle clip = graphics.scissorStack.peek();
        // The pose is copied because the live stack changes after this call; the element keeps the
        // matrix as it was at submit time.
        graphics.guiRenderState.addGuiElement(ShapeRenderState.of(new Matrix3x2f(graphics.pose()), shapes, clip));
    }

    @Override
    public void rect(float x, float y, float width, float height, int color) {
        // Zero or negative sizes draw nothing. All four corner colours are the same here.
        if (graphics == null || width <= 0 || height <= 0) return;
        shapes().rect(x, y, width, height, color, color, color, color);
        submit();
    }

    @Override
    public void gradient(float x, float y, float width, float height, int colorStart, int colorEnd, boolean horizontal) {
        if (graphics == null || width <= 0 || height <= 0) return;
        // Corner colours follow the order top-left, top-right, bottom-right, bottom-left, so
        // horizontal puts colorStart on both left corners and vertical puts it on both top
        // corners.
        if (horizontal) shapes().rect(x, y, width, height, colorStart, colorEnd, colorEnd, colorStart);
        else shapes().rect(x, y, width, height, colorStart, colorStart, colorEnd, colorEnd);
        submit();
    }

    @Override
    public void roundedRect(float x, float y, float width, float height, float radius, int color) {
        // Unlike rect, this does not check the size; any size is passed on to the builder.
        if (graphics == null) return;
        shapes().roundedRect(x, y, width, height, radius, color, color);
        submit();
    }

    @Override
    public void roundedGradient(float x, float y, float width, float height, float radius, int topColor, int bottomColor) {
        if (graphics == null) return;
        shapes().roundedRect(x, y, width, height, radius, topColor, bottomColor);
        submit();
    }

    @Override
    public void roundedOutline(float x, float y, float width, float height, float radius, float thickness, int color) {
        if (graphics == null) return;
        // Thickness is given in physical pixels and converted here, so 1 stays one screen pixel
        // wide at any scale; at GUI scale 3 it becomes 1/3 GUI unit.
        shapes().roundedOutline(x, y, width, height, radius, thickness * pixelSize(), color);
        submit();
    }

    @Override
    public void shadow(float x, float y, float width, float height, float radius, float blur, int color) {
        if (graphics == null) return;
        // Unlike the outline thickness, blur is passed through in GUI units.
        shapes().shadow(x, y, width, height, radius, blur, color);
        submit();
    }

    @Override
    public void circle(float centerX, float centerY, float radius, int color) {
        if (graphics == null) return;
        shapes().circle(centerX, centerY, radius, color);
        submit();
    }

    @Override
    public void ringSegment(float centerX, float centerY, float radius, float thickness, float startAngle, float endAngle, int color) {
        if (graphics == null) return;
        shapes().ringSegment(centerX, centerY, radius, thickness, startAngle, endAngle, color);
        submit();
    }

    @Override
    public void line(float x1, float y1, float x2, float y2, float thickness, int color) {
        if (graphics == null) return;
        shapes().line(x1, y1, x2, y2, thickness, color);
        submit();
    }

    @Override
    public void pushScissor(float x, float y, float width, float height) {
        // Flooring the start and ceiling the end widen the box to whole GUI units, so fractional
        // areas are not cut; x 1.5 with width 2 becomes 1 to 4. enableScissor takes corners, not a
        // size.
        if (graphics != null) graphics.enableScissor((int) Math.floor(x), (int) Math.floor(y), (int) Math.ceil(x + width), (int) Math.ceil(y + height));
    }

    /**
     * Scissor and matrix pushes and pops must be paired by the caller. All of them do nothing when
     * no context is bound, which keeps the pairing intact across frames drawn without one.
     */
    @Override
    public void popScissor() {
        if (graphics != null) graphics.disableScissor();
    }

    @Override
    public void pushMatrix() {
        if (graphics != null) graphics.pose().pushMatrix();
    }

    @Override
    public void popMatrix() {
        if (graphics != null) graphics.pose().popMatrix();
    }

    @Override
    public void translate(float offsetX, float offsetY) {
        if (graphics != null) graphics.pose().translate(offsetX, offsetY);
    }

    @Override
    public void scale(float scaleX, float scaleY) {
        if (graphics != null) graphics.pose().scale(scaleX, scaleY);
    }

    private FontRenderer atlas(final SmoothFont font) {
        return atlases.computeIfAbsent(font, FontRenderer::of);
    }

    /** The client's vanilla `Font`. */
    private static Font mcFont() {
        return Minecraft.getInstance().font;
    }

    @Override
    public float drawText(final SmoothFont font, final String text, final float x, final float y, final int color, final boolean shadow) {
        // Null or empty text returns x unchanged, the pen position after no glyphs.
        if (graphics == null || text == null || text.isEmpty()) return x;
        final int alpha = alphaOf(color);
        // The shadow is drawn first so the text lands on top of it. It is offset half a GUI unit
        // and drawn at a third of the alpha, so alpha 255 gives 85. It passes colour 0 and the
        // shadow flag to the atlas layout.
        if (shadow) drawGlyphs(atlas(font), text, x + 0.5f, y + 0.5f, alpha / 3, 0, true);
        return drawGlyphs(atlas(font), text, x, y, alpha, color, false);
    }

    /**
     * Draws text from the glyph atlas at the atlas's pixel scale and returns
     * the x position after the last glyph.
     */
    private float drawGlyphs(final FontRenderer atlas, final String text, final float x, final float y,
                             final int alpha, final int color, final boolean shadow) {
        // unit is the number of physical pixels per GUI unit. FontRenderer turns it into ppp, a
        // whole number of atlas pixels per GUI unit.
        final float unit = 1f / pixelSize();
        final int ppp = FontRenderer.pixelScale(unit);
        // Snap the origin to a whole physical pixel: the atlas is raster
        // data, so every glyph must start on the texel grid.
        final float px = Math.round(x * unit) / unit, py = Math.round(y * unit) / unit;

        final Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(px, py);
        // Scaling by 1/ppp lets the layout work in whole atlas pixels; the glyph coordinates
        // passed to the callback are in that space.
        pose.scale(1f / ppp, 1f / ppp);
        // The matrix is copied while the translate and scale are in effect, so every batch flushed
        // for this text shares it after the pop.
        final Matrix3x2f matrix = new Matrix3x2f(pose);
        // The alpha is shifted into the top byte and ORed into each glyph colour coming from the
        // layout.
        final int add = alpha << 24;
        // The batch state is kept in fields shared by every call, so it is cleared before each
        // layout.
        runPage = null;
        run.reset();
        final float advance = atlas.layout(text, ppp, color, shadow, (page, glyph, glyphX, glyphY, glyphColor) -> {
            // One element binds a single texture, so the batch is flushed whenever the next glyph
            // comes from a different page than the previous glyph.
            if (page != runPage) {
                flushRun(matrix);
                runPage = page;
            }
            final float pageWidth = page.width;
            final float pageHeight = page.height;
            // UVs are the glyph's texel bounds divided by the page size; a glyph at x 64 and width
            // 16 on a 256-wide page spans u 0.25 to 0.3125.
            run.add(glyphX, glyphY, glyphX + glyph.width, glyphY + glyph.height, glyph.x / pageWidth, glyph.y / pageHeight,
                    (glyph.x + glyph.width) / pageWidth, (glyph.y + glyph.height) / pageHeight, add | glyphColor);
        });
        // Flushes the last page's glyphs, which the callback never flushes itself.
        flushRun(matrix);
        pose.popMatrix();
        // The advance is in atlas pixels, so dividing by ppp returns GUI units; it is measured
        // from the snapped px, not from x.
        return px + advance / ppp;
    }

    /** Glyph quads collected while the layout callback streams. */
    private final TexturedQuadsRenderState.Builder run = new TexturedQuadsRenderState.Builder();
    /**
     * Page of the glyphs currently held in run; it is null before the first glyph of a text.
     */
    private FontRenderer.Page runPage;
    /**
     * Both player models are baked together on the first skinModel call and reused after that.
     */
    private Model.Simple wideModel, slimModel;

    /** Submits the accumulated glyph run as one element on its page texture. */
    private void flushRun(final Matrix3x2f matrix) {
        if (runPage == null || run.isEmpty()) return;
        // Looking up the page id uploads the page on its first use.
        final AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(pageTexture(runPage));
        graphics.guiRenderState.addGuiElement(run.build(
                TextureSetup.singleTexture(texture.getTextureView(), texture.getSampler()),
                matrix, graphics.scissorStack.peek()));
        run.reset();
    }

    /** Uploads an atlas page once and caches its texture id. */
    private Identifier pageTexture(final FontRenderer.Page page) {
        // A null handle marks a page that has not been uploaded yet; the stored Identifier is
        // returned on every later call.
        if (page.handle == null) {
            final BufferedImage image = page.image();
            final NativeImage native_ = new NativeImage(image.getWidth(), image.getHeight(), false);
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++) native_.setPixel(x, y, image.getRGB(x, y));
            // The page's image is released once it has been copied, so the page is not uploaded
            // from it again.
            page.releaseImage();
            final Identifier id = Identifier.fromNamespaceAndPath("welsaro", "font_page_" + nextPage++);
            Minecraft.getInstance().getTextureManager().register(id, new LinearTexture(id.toString(), native_));
            page.handle = id;
        }
        return (Identifier) page.handle;
    }

    /** Atlas page texture sampled with linear filtering. */
    private static final class LinearTexture extends DynamicTexture {
        public LinearTexture(final String s, final NativeImage image) {
            super(() -> s, image);
            // The default sampler is replaced with a linear, repeating one, so glyphs scaled by
            // 1/ppp are blended rather than drawn as hard texels.
            sampler = RenderSystem.getSamplerCache().getRepeat(FilterMode.LINEAR);
        }
    }

    /** Alpha of the colour; an alpha of 3 or less counts as fully opaque. */
    private static int alphaOf(final int color) {
        // Colours given without alpha still show: 0x00FF0000 gives 255, and 0x80FF0000 gives 128.
        final int a = color >>> 24;
        return a <= 3 ? 255 : a;
    }

    @Override
    public float textWidth(final SmoothFont font, final String text) {
        // Measuring needs no bound context, unlike drawing.
        return atlas(font).width(text);
    }

    @Override
    public float textHeight(final SmoothFont font) {
        return atlas(font).height();
    }

    @Override
    public float drawGameText(final String text, final float x, final float y, final int color, final boolean shadow) {
        if (graphics == null || text == null || text.isEmpty()) return x;
        // § codes are parsed by ChatText. A null font description leaves the vanilla default font
        // in place.
        final MutableComponent component = ChatText.parse(text, null);
        final Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        // Positioning goes through the pose, so x and y may be fractional while the text is drawn
        // at the origin.
        pose.translate(x, y);
        graphics.text(mcFont(), component, 0, 0, color, shadow);
        pose.popMatrix();
        // Returns the pen position after the text, using the vanilla font's width of the same
        // parsed component.
        return x + mcFont().width(component);
    }

    @Override
    public int gameTextWidth(final String text) {
        // Measures the same parsed component that drawGameText draws, so the two widths agree.
        return mcFont().width(ChatText.parse(text, null));
    }

    @Override
    public void texture(final Texture texture, final float x, final float y, final float w, final float h, final float u1, final float v1, final float u2, final float v2, final int color) {
        // Only ModernTexture handles are drawn; other Texture kinds and empty sizes are ignored.
        if (graphics == null || !(texture instanceof MinecraftPlatform.ModernTexture modernTexture) || w <= 0 || h <= 0) return;
        // Blit at whole-pixel size, then scale the pose to the exact requested size.
        final int texWidth = Math.max(1, Math.round(w));
        final int texHeight = Math.max(1, Math.round(h));
        final Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        // Example: w 10.4 blits 10 wide and scales by 1.04. The source region is (u2-u1) times the
        // texture width, at least 1; u 0.25 to 0.5 on a 64-wide texture reads 16 texels.
        pose.scale(w / texWidth, h / texHeight);
        graphics.blit(RenderPipelines.GUI_TEXTURED, modernTexture.id(), 0, 0, u1 * modernTexture.width(),
                v1 * modernTexture.height(), texWidth, texHeight, Math.max(1, Math.round((u2 - u1) * modernTexture.width())),
                Math.max(1, Math.round((v2 - v1) * modernTexture.height())), modernTexture.width(), modernTexture.height(), color);
        pose.popMatrix();
    }

    @Override
    public void item(final Item stack, final float x, final float y) {
        if (graphics == null || !(stack instanceof MinecraftPlatform.ModernItem modernItem)) return;
        final Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        graphics.item(modernItem.stack(), 0, 0);
        pose.popMatrix();
    }

    @Override
    public void effectIcon(final StatusEffect effect, final float x, final float y, final float size) {
        if (graphics == null || !(effect instanceof MinecraftPlatform.ModernEffect modernEffect)) return;
        final Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        // Effect sprites are drawn at 18x18 and scaled to size, so size 9 scales by 0.5.
        pose.scale(size / 18f, size / 18f);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Hud.getMobEffectSprite(modernEffect.effect().getEffect()), 0, 0, 18, 18);
        pose.popMatrix();
    }

    @Override
    public void skinModel(final Texture skin, final boolean slim, final float centerX, final float y, final float height, final float rotationY, final float rotationX) {
        if (graphics == null || !(skin instanceof MinecraftPlatform.ModernTexture modernSkin)) return;
        if (wideModel == null) {
            final EntityModelSet models = Minecraft.getInstance().getEntityModels();
            wideModel = new Model.Simple(models.bakeLayer(ModelLayers.PLAYER), RenderTypes::entityTranslucent);
            slimModel = new Model.Simple(models.bakeLayer(ModelLayers.PLAYER_SLIM), RenderTypes::entityTranslucent);
        }
        // The box handed to vanilla is taller than the requested model height and centred on it.
        // Example: height 97 gives size 97/0.97*2.125/2 = 106.25, and the top moves up by
        // (106.25-97)/2 = 4.625 before rounding.
        final float size = height / 0.97f * 2.125f / 2f;
        final int top = Math.round(y - (size - height) / 2f);
        final int bottom = Math.round(top + size);
        // The box is 0.8 times size wide, centred on the rounded centreX.
        final int widthRadius = Math.round(size * 0.4f);
        final int centreX = Math.round(centerX);
        // The scale is recomputed from the rounded box, so the model fits the integer bounds
        // actually passed.
        graphics.skin(slim ? slimModel : wideModel, modernSkin.id(), 0.97f * (bottom - top) / 2.125f, rotationX, rotationY, -1.0625f,
                centreX - widthRadius, top, centreX + widthRadius, bottom);
    }

    @Override
    public void playerModel(final float centreX, final float feetY, final float size, final float rotationX, final float pitch) {
        final Minecraft minecraft = Minecraft.getInstance();
        final LocalPlayer player = minecraft.player;
        // Nothing is drawn without a context or a local player.
        if (graphics == null || player == null) return;
        final EntityRenderState state = minecraft.getEntityRenderDispatcher().getRenderer(player).createRenderState(player, 1f);
        // Uses maximum packed light, with no shadow and no outline, so the model looks the same
        // wherever the player stands.
        state.lightCoords = 0xF000F0;
        state.shadowPieces.clear();
        state.outlineColor = 0;
        if (state instanceof LivingEntityRenderState living) {
            // Turn the body by the given yaw with the head following it, and
            // undo the entity scale so the model is drawn at unit size.
            living.bodyRot = 180f + rotationX;
            living.yRot = 0f;
            living.xRot = pitch;
            // The box is divided before scale is set to 1, so it matches unit scale; scale 0.5
            // with height 0.9 becomes 1.8.
            living.boundingBoxWidth /= living.scale;
            living.boundingBoxHeight /= living.scale;
            living.scale = 1f;
        }
        // A half turn about Z is combined with the pitch, which is also passed on as the camera
        // rotation.
        final Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        final Quaternionf cameraRotation = new Quaternionf().rotateX(pitch * ((float) Math.PI / 180f));
        rotation.mul(cameraRotation);
        // The centre is half the bounding box height plus a sixteenth of a block above the feet.
        final Vector3f center = new Vector3f(0f, state.boundingBoxHeight / 2f + 0.0625f, 0f);
        // The box spans 2.4 times size across centreX, and from 2.2 times size above feetY to 0.4
        // times size below.
        final int left = Math.round(centreX - size * 1.2f);
        final int right = Math.round(centreX + size * 1.2f);
        final int top = Math.round(feetY - size * 2.2f);
        final int bottom = Math.round(feetY + size * 0.4f);
        graphics.entity(state, size, center, rotation, cameraRotation, left, top, right, bottom);
    }

    @Override
    public void menuBackground(final int width, final int height) {
        if (graphics == null) return;
        // Vanilla panorama backdrop.
        Minecraft.getInstance().gameRenderer.panorama().extractRenderState(graphics, width, height);
        // Tinted scrim, a sheen peaking at the vertical centre, then darkened sides.
        gradient(0, 0, width, height, 0xB0120E22, 0xE005040A, false);
        gradient(0, 0, width, height / 2f, 0, 0x187C5CFF, false);            // sheen fading in towards the centre
        gradient(0, height / 2f, width, height / 2f, 0x187C5CFF, 0, false);  // sheen fading out towards the bottom
        gradient(0, 0, width / 4f, height, 0x80000000, 0, true);             // left vignette
        gradient(width * 0.75f, 0, width / 4f, height, 0, 0x80000000, true); // right vignette
    }
}
