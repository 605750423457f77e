/*
 * Draws a scaled loading screen through a caller-supplied Canvas: a background gradient, a halo, a
 * logo, a rounded progress bar, the percent and a truncated status line. Each render eases the
 * shown fill toward the requested one. Every image it needs is painted with Java2D, uploaded once
 * under a key that includes its size and text, and deleted at the end of any frame that did not
 * request it. dispose releases whatever textures are left.
 */
package com.welsaro.g;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Welsaro's branded flat loading overlay: logo, rounded progress pill, percent,
 * and the current task. Colors are ARGB ints with straight alpha; the whole
 * overlay fades via a single screen alpha, and the bar itself eases toward the
 * requested fill.
 */
public final class ProgressOverlay {

    /**
     * upload returns an opaque handle that is later passed back to image and delete. image draws
     * the u0..u1, v0..v1 region of a texture into the given rectangle with an ARGB color.
     */
    public interface Canvas {
        Object upload(BufferedImage image);

        void delete(Object texture);

        void image(Object texture, float x, float y, float w, float h,
                float u0, float v0, float u1, float v1, int argb);

        void gradient(float x, float y, float w, float h, int topArgb, int bottomArgb);
    }

    private static final int BACKGROUND_TOP = 0xFF13101F, BACKGROUND_BOTTOM = 0xFF08070D;
    private static final int TRACK = 0x26FFFFFF, STATUS = 0xFF8D8AA3;

    /**
     * Maps cache keys such as "pill14" or "pct1242%" to uploaded textures; an entry survives only
     * while a frame keeps asking for it.
     */
    private final Map<String, Art> art = new HashMap<>();
    private float shown; // eased bar fill
    /**
     * The status text and its truncated form from the last fit call; the truncated text is reused
     * while the key stays the same.
     */
    private String lastFitKey, lastFit;
    /**
     * Holds nanoTime from the previous render, or 0 before the first render, which makes dt 0.
     */
    private long lastFrame;

    public void render(Canvas c, int w, int h, float fill, String status, float alpha) {
        long now = System.nanoTime();
        // dt is capped at 0.1 s, so a long stall moves the bar at most 70% of the remaining gap in
        // one frame.
        float dt = this.lastFrame == 0 ? 0f : Math.min(0.1f, (now - this.lastFrame) / 1.0E9f);
        this.lastFrame = now;
        // Taking the max with shown keeps the bar from moving backward, and a negative fill leaves
        // target at shown. Example: shown 0.2, fill 0.6, dt 0.016 gives a step of 0.112 and shown
        // 0.2448.
        float target = Math.max(this.shown, Math.min(1f, fill));
        this.shown += (target - this.shown) * Math.min(1f, dt * 7f); // never retreats backward
        // Snaps to the target once within 0.001, so easing ends at the exact value instead of
        // creeping toward it.
        if (target - this.shown < 0.001f) {
            this.shown = target;
        }
        // Clears every used flag; art() sets it again for each texture this frame asks for, and
        // the sweep at the end deletes the rest.
        for (Art a : this.art.values()) {
            a.used = false;
        }
        // The layout scale is at least 1. Example: 1920x1080 gives min(4, 4) = 4, and 800x600
        // gives min(1.667, 2.222) = 1.667.
        float s = Math.max(1f, Math.min(w / 480f, h / 270f));
        // alpha is clamped to [0, 1] and turned into a byte; 0.5 gives 128 and a tint of
        // 0x80FFFFFF.
        int fade = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        int tint = (fade << 24) | 0xFFFFFF;
        c.gradient(0, 0, w, h, fade(BACKGROUND_TOP, fade), fade(BACKGROUND_BOTTOM, fade));

        // The logo, built as baked art: <LOGO> WELSARO CLIENT.
        float centerX = w / 2f, centerY = h / 2f - 8 * s;

        // The transparent violet halo sits behind the logo.
        int haloSize = Math.round(230 * s);
        // The key includes the pixel size, so a resize bakes a new halo and the old one is deleted
        // at the end of the frame.
        Art halo = art(c, "glow" + haloSize, () -> glow(haloSize));
        c.image(halo.texture, Math.round(centerX - haloSize / 2f), Math.round(centerY - haloSize / 2f),
                haloSize, haloSize, 0, 0, 1, 1, tint);
        // The screen fade is carried in the tint's alpha.
        int logoHeight = Math.round(20 * s);
        Art logo = art(c, "logo" + logoHeight, () -> logo(logoHeight));
        // The logo's width comes from the baked image, and the image is centered horizontally on
        // centerX.
        c.image(logo.texture, Math.round(centerX - logo.width / 2f),
                Math.round(centerY - logoHeight / 2f), logo.width, logo.height,
                0, 0, 1, 1, tint);

        // The pill progress bar.
        float barWidth = Math.round(140 * s);
        // barHeight is at least 4 pixels; at s = 4 the bar is 560 by 14.
        int barHeight = Math.max(4, Math.round(3.5f * s));
        float barX = Math.round(centerX - barWidth / 2f), barY = Math.round(centerY + logoHeight / 2f + 16 * s);
        Art pillArt = art(c, "pill" + barHeight, () -> pill(barHeight));
        drawPill(c, pillArt, barX, barY, barWidth, barHeight, fade(TRACK, fade));
        // The track is drawn first and the fill on top of it. The fill is never narrower than
        // barHeight, so at 0% it still shows as a round dot.
        drawPill(c, pillArt, barX, barY, Math.max(barHeight, barWidth * this.shown), barHeight, fade(0xFF9F8CFF, fade));

        // Percent (right) then the current task (left).
        int textPixels = Math.max(9, Math.round(6.5f * s));
        float textY = barY + barHeight + 7 * s;
        String percent = Math.round(this.shown * 100f) + "%";
        // Each distinct percent string is its own texture, so moving from 42% to 43% uploads a new
        // one and deletes the old one.
        Art pctArt = art(c, "pct" + textPixels + percent, () -> text(percent, Fonts.Weight.SEMIBOLD, textPixels));
        // The right edge of the percent text is aligned with the bar's right end.
        c.image(pctArt.texture, Math.round(barX + barWidth - pctArt.width), Math.round(textY),
                pctArt.width, pctArt.height, 0, 0, 1, 1, fade(0xFFB4B2C2, fade));
        if (status != null && !status.isEmpty()) {
            // The status may use the bar width minus the percent width and a 10*s gap.
            int budget = (int) (barWidth - pctArt.width - 10 * s);
            // NUL characters separate the parts so that different combinations cannot form the
            // same key. fit measures the text again for every removed character, so it only runs
            // when the status, size or budget changes.
            String fitKey = status + "\0" + textPixels + "\0" + budget;
            if (!fitKey.equals(this.lastFitKey)) {
                this.lastFitKey = fitKey;
                this.lastFit = fit(status, Fonts.Weight.MEDIUM, textPixels, budget);
            }
            final String shownStatus = this.lastFit;
            Art statusArt = art(c, "st" + textPixels + shownStatus, () -> text(shownStatus, Fonts.Weight.MEDIUM, textPixels));
            c.image(statusArt.texture, Math.round(barX), Math.round(textY),
                    statusArt.width, statusArt.height, 0, 0, 1, 1, fade(STATUS, fade));
        }
        // Deletes the texture of every entry that no call to art() marked this frame, then drops
        // it from the map.
        this.art.values().removeIf(a -> {
            if (!a.used) {
                c.delete(a.texture);
                return true;
            }
            return false;
        });
    }

    /**
     * Deletes every cached texture and empties the map; a later render paints and uploads
     * everything again.
     */
    public void dispose(Canvas c) {
        for (Art a : this.art.values()) {
            c.delete(a.texture);
        }
        this.art.clear();
    }

    /** Scales a color's alpha; the overlay only uses straight-alpha source-over. */
    private static int fade(int argb, int fade) {
        // Scales only the alpha byte and keeps RGB. Example: 0x26FFFFFF with fade 128 gives
        // 38*128/255 = 19, so 0x13FFFFFF.
        return (((argb >>> 24) * fade / 255) << 24) | (argb & 0xFFFFFF);
    }

    /** SDF-free pill fill: stretched middle plus two arc caps baked into the pill art. */
    private static void drawPill(Canvas c, Art pillArt, float x, float y, float w, float h, int argb) {
        // A color with zero alpha draws nothing.
        if ((argb >>> 24) == 0) {
            return;
        }
        float cap = h / 2f;
        // The art is 2h wide and its corners have radius h/2, so each cap takes a quarter of the
        // texture's width.
        float seam = 0.25f; // pill art is cap + flat middle + cap
        // When the bar is no wider than it is tall, only the two caps are drawn, which makes a
        // circle h wide.
        if (w <= h) {
            c.image(pillArt.texture, x, y, cap, h, 0, 0, seam, 1, argb);
            c.image(pillArt.texture, x + cap, y, cap, h, 1 - seam, 0, 1, 1, argb);
            return;
        }
        c.image(pillArt.texture, x, y, cap, h, 0, 0, seam, 1, argb);
        // Only a thin middle column of the art stretches across the bar.
        c.image(pillArt.texture, x + cap, y, w - h, h, 0.49f, 0, 0.51f, 1, argb);
        // The right cap starts cap pixels before the bar's end, so the three pieces together span
        // exactly w.
        c.image(pillArt.texture, x + w - cap, y, cap, h, 1 - seam, 0, 1, 1, argb);
    }

    /**
     * Paints and uploads only on a cache miss and records the image's size. Every call marks the
     * entry used, which keeps it through this frame's sweep.
     */
    private Art art(Canvas c, String key, Painter painter) {
        Art art = this.art.get(key);
        if (art == null) {
            BufferedImage image = painter.paint();
            art = new Art(c.upload(image), image.getWidth(), image.getHeight());
            this.art.put(key, art);
        }
        art.used = true;
        return art;
    }

    public static BufferedImage glow(int size) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = FontRenderer.createGraphics(image);
        Color violet = new Color(0xFF7C5CFF);
        // The violet goes from alpha 70 at the center to 22 at 45% of the radius and 0 at the
        // edge. Corners past the radius keep the last, transparent, color.
        g.setPaint(new RadialGradientPaint(size / 2f, size / 2f, size / 2f,
                new float[] { 0f, 0.45f, 1f },
                new Color[] { new Color(violet.getRed(), violet.getGreen(), violet.getBlue(), 70),
                        new Color(violet.getRed(), violet.getGreen(), violet.getBlue(), 22),
                        new Color(violet.getRed(), violet.getGreen(), violet.getBlue(), 0) }));
        g.fillRect(0, 0, size, size);
        g.dispose();
        return image;
    }

    /** The icon then a WELSARO CLIENT wordmark. */
    public static BufferedImage logo(int height) {
        // Both fonts are sized to 62% of the image height.
        Font bold = FontRenderer.awtFont(Fonts.Weight.BOLD).deriveFont(height * 0.62f);
        Font regular = FontRenderer.awtFont(Fonts.Weight.REGULAR).deriveFont(height * 0.62f);
        Graphics2D measurement = FontRenderer.createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
        FontMetrics boldMetrics = measurement.getFontMetrics(bold), regularMetrics = measurement.getFontMetrics(regular);
        float gap = height * 0.42f, spaceGap = height * 0.22f;
        float word = (float) boldMetrics.getStringBounds("WELSARO", measurement).getWidth();
        float client = (float) regularMetrics.getStringBounds("CLIENT", measurement).getWidth();
        measurement.dispose();
        // The width is a height-wide square for the icon, then the gaps and the two measured
        // words, rounded up with 2 spare pixels.
        int width = (int) Math.ceil(height + gap + word + spaceGap + client) + 2;
        int height2 = height;
        BufferedImage image = new BufferedImage(width, height2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = FontRenderer.createGraphics(image);
        BufferedImage icon = Logo.image();
        if (icon != null) {
            // The icon is drawn at 1.2 times the height, centered on the leading square, so it
            // reaches past that square on every side. If Logo.image() returns null, the square is
            // left empty.
            int iconPixels = Math.round(height2 * 1.2f);
            g.drawImage(icon, Math.round((height2 - iconPixels) / 2f),
                    Math.round((height2 - iconPixels) / 2f), iconPixels, iconPixels, null);
        }
        g.setColor(Color.WHITE);
        // Places the baseline so that the bold font's ascent plus descent sits centered
        // vertically.
        float baseline = (height2 - boldMetrics.getAscent() - boldMetrics.getDescent()) / 2f + boldMetrics.getAscent();
        g.setFont(bold);
        g.drawString("WELSARO", height2 + gap, baseline);
        g.setFont(regular);
        // The logo keeps its white and gray text colors because it is not passed through whiten,
        // so the tint at render time only carries the screen fade.
        g.setColor(new Color(0xFFB4B2C2));
        g.drawString("CLIENT", height2 + gap + word + spaceGap, baseline);
        g.dispose();
        return image;
    }

    public static BufferedImage pill(int height) {
        // The art is twice as wide as it is tall, which leaves a flat strip between the two
        // half-circle ends.
        BufferedImage image = new BufferedImage(height * 2, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = FontRenderer.createGraphics(image);
        g.setColor(Color.WHITE);
        g.fill(new RoundRectangle2D.Float(0, 0, height * 2, height, height, height));
        g.dispose();
        whiten(image); // white art times tint → one texture serves every color
        return image;
    }

    /** Truncates {@code text} with "..." until it fits {@code budget} pixels. */
    public static String fit(String text, Fonts.Weight weight, int pixels, int budget) {
        Font font = FontRenderer.awtFont(weight).deriveFont((float) pixels);
        Graphics2D g = FontRenderer.createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
        try {
            FontMetrics m = g.getFontMetrics(font);
            // Text that already fits is returned unchanged and gets no ellipsis.
            if (m.getStringBounds(text, g).getWidth() <= budget) {
                return text;
            }
            int len = text.length();
            // Drops one character at a time until the prefix plus "..." fits. If nothing fits, len
            // reaches 0 and the result is just "...".
            while (len > 0 && m.getStringBounds(text.substring(0, len) + "...", g).getWidth() > budget) {
                len--;
            }
            // trim removes any whitespace before the ellipsis, e.g. "Loading assets" cut after the
            // space gives "Loading...".
            return text.substring(0, len).trim() + "...";
        } finally {
            g.dispose();
        }
    }

    public static BufferedImage text(String value, Fonts.Weight weight, int pixels) {
        Font font = FontRenderer.awtFont(weight).deriveFont((float) pixels);
        Graphics2D measurement = FontRenderer.createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
        FontMetrics metrics = measurement.getFontMetrics(font);
        // Rounding and anti-aliased edges can otherwise touch the outer pixel.
        int width = Math.max(1, (int) Math.ceil(metrics.getStringBounds(value, measurement).getWidth()) + 2);
        // The height is one line of ascent plus descent, and drawing at x = 1 with the baseline at
        // the ascent fits inside it.
        int height = metrics.getAscent() + metrics.getDescent();
        measurement.dispose();
        BufferedImage image = new BufferedImage(width, Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = FontRenderer.createGraphics(image);
        g.setFont(font);
        g.setColor(Color.WHITE);
        g.drawString(value, 1, metrics.getAscent());
        g.dispose();
        whiten(image);
        return image;
    }

    /**
     * Sets every pixel's RGB to white and keeps its alpha, so anti-aliased coverage survives in
     * alpha and the final color comes from the color passed to Canvas.image.
     */
    private static void whiten(BufferedImage image) {
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] & 0xFF000000 | 0xFFFFFF;
        }
        image.setRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
    }

    private interface Painter {
        BufferedImage paint();
    }

    /** A baked overlay texture that is deleted once unrequested for a frame. */
    private static final class Art {
        public final Object texture;
        public final int width, height;
        /**
         * Cleared at the start of each render and set by art(); the end-of-frame sweep deletes
         * entries that are still false.
         */
        public boolean used;

        public Art(Object texture, int width, int height) {
            this.texture = texture;
            this.width = width;
            this.height = height;
        }
    }
}
