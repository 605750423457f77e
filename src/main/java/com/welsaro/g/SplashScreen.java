/*
 * Draws the startup splash by giving a ProgressOverlay a private Canvas that maps its upload,
 * delete, image and gradient calls onto Minecraft's texture manager and graphics context. render
 * binds the graphics context to the shared Canvas for one frame only, so its drawing methods work
 * only inside render. Once the main menu is ready the overlay shows full progress and "Ready", and
 * a non-positive alpha disposes the overlay instead of drawing.
 */
package com.welsaro.g;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;

/**
 * Renders the early-load splash screen while resources and game startup are still in progress,
 * drawing only with Minecraft's own graphics API.
 */
public final class SplashScreen {

    /**
     * Both are static, so textures uploaded through the canvas last across frames until dispose.
     */
    private static final ProgressOverlay SCREEN = new ProgressOverlay();
    private static final Canvas CANVAS = new Canvas();
    /**
     * Ensures the log message appears only on the first frame drawn.
     */
    private static boolean logged;

    private SplashScreen() {}

    /**
     * Draws one splash frame on a new render stratum, undoing the GUI scale so
     * the splash is laid out in raw window pixels. A non-positive alpha
     * disposes the splash resources instead.
     */
    public static void render(final GuiGraphicsExtractor graphics, final float progress, final float alpha, final boolean mainMenuReady) {
        if (alpha <= 0f) {
            SCREEN.dispose(CANVAS);
            return;
        }

        final Minecraft minecraft = Minecraft.getInstance();
        final float scale = minecraft.getWindow().getGuiScale();
        graphics.nextStratum();
        final Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        // Undoes the GUI scale so overlay coordinates are window pixels; at scale 2 the pose
        // scales by 0.5.
        pose.scale(1f / scale, 1f / scale);
        CANVAS.graphics = graphics;
        // Passes the window size in pixels, not the GUI size, to match the unscaled pose.
        SCREEN.render(CANVAS, minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight(),
                mainMenuReady ? 1f : progress, mainMenuReady ? "Ready" : "Loading resources", alpha);
        // Clearing the context after the frame keeps a later call from drawing with a stale
        // context.
        CANVAS.graphics = null;
        pose.popMatrix();

        if (!logged) {
            logged = true;
            Client.LOGGER.info("Welsaro splash screen shown");
        }
    }

    /**
     * Keeps the source pixel size next to the id, so image can turn 0-to-1 UVs into texel
     * coordinates for blit.
     */
    private static final class Texture {
        public final Identifier id;
        public final int width;
        public final int height;

        public Texture(final Identifier id, final int width, final int height) {
            this.id = id;
            this.width = width;
            this.height = height;
        }
    }

    /** Canvas that uploads and draws splash assets through Minecraft's graphics. */
    private static final class Canvas implements ProgressOverlay.Canvas {
        private GuiGraphicsExtractor graphics;
        /**
         * Counter that gives each upload its own splash/N texture id.
         */
        private int next;

        @Override
        public Object upload(final BufferedImage image) {
            final NativeImage native_ = new NativeImage(image.getWidth(), image.getHeight(), false);
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++) native_.setPixel(x, y, image.getRGB(x, y));
            final String name = "splash/" + next++;
            final Identifier id = Identifier.fromNamespaceAndPath("welsaro", name);
            Minecraft.getInstance().getTextureManager()
                    .register(id, new DynamicTexture(() -> "welsaro:" + name, native_));
            return new Texture(id, image.getWidth(), image.getHeight());
        }

        @Override
        public void delete(final Object handle) {
            // The handle must be a Texture returned by upload; its id is released from the texture
            // manager.
            Minecraft.getInstance().getTextureManager().release(((Texture) handle).id);
        }

        @Override
        public void image(final Object handle, final float x, final float y, final float w, final float h,
                          final float u1, final float v1, final float u2, final float v2, final int color) {
            final Texture texture = (Texture) handle;
            // Blits at a whole-pixel size, then scales the pose to the exact size; w 10.4 blits 10
            // wide and scales by 1.04.
            final int width = Math.max(1, Math.round(w));
            final int height = Math.max(1, Math.round(h));
            final Matrix3x2fStack pose = graphics.pose();
            pose.pushMatrix();
            pose.translate(x, y);
            pose.scale(w / width, h / height);
            graphics.blit(RenderPipelines.GUI_TEXTURED, texture.id, 0, 0, u1 * texture.width,
                    v1 * texture.height, width, height, Math.max(1, Math.round((u2 - u1) * texture.width)),
                    Math.max(1, Math.round((v2 - v1) * texture.height)), texture.width, texture.height, color);
            pose.popMatrix();
        }

        @Override
        public void gradient(final float x, final float y, final float w, final float h, final int colorStart, final int colorEnd) {
            // Corners are rounded to whole pixels; fillGradient runs colorStart at the top to
            // colorEnd at the bottom.
            graphics.fillGradient(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h), colorStart, colorEnd);
        }
    }

}
