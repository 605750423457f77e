/*
 * Rasterizes AWT TrueType fonts into glyph-atlas images and lays strings out against them. Each
 * renderer keeps one Atlas per integer pixel scale, built the first time that scale is asked for
 * from the base font derived at size * scale. An atlas splits the 16-bit char range into pages of
 * 256 chars, draws a page's image the first time one of its chars is needed, and records each
 * glyph's cell, origin offset and advance. width() measures against the scale-4 atlas and divides
 * back, while layout() walks the text, applies color codes and hands each glyph, pen position and
 * color to a GlyphSink. Base fonts and the fallback symbol font are loaded once and shared
 * statically under synchronized methods; the per-renderer atlas and page maps are plain HashMaps
 * with no locking.
 */
package com.welsaro.g;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public final class FontRenderer {

    /**
     * Cell of one char in its page image: x and y are the cell's top-left, width and height
     * include PADDING, originX is the offset from the cell's left edge to the pen origin, and
     * advance is in atlas pixels at that atlas's scale.
     */
    public static final class Glyph {
        public final int x;
        public final int y;
        public final int width;
        public final int height;
        public final int originX;
        public final float advance;

        private Glyph(int x, int y, int width, int height, int originX, float advance) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.originX = originX;
            this.advance = advance;
        }
    }

    /**
     * width and height are copied from the image at construction, so they stay valid after
     * releaseImage() drops it; image() then returns null while the glyph data remains usable for
     * layout.
     */
    public static final class Page {
        private final Glyph[] glyphs;
        public final int width;
        public final int height;
        private java.awt.image.BufferedImage image;
        /**
         * Neither read nor written in this class; it stays null unless code outside sets it.
         */
        public Object handle;

        private Page(Glyph[] glyphs, java.awt.image.BufferedImage image) {
            this.glyphs = glyphs;
            this.image = image;
            this.width = image.getWidth();
            this.height = image.getHeight();
        }

        public java.awt.image.BufferedImage image() {
            return image;
        }

        public void releaseImage() {
            this.image = null;
        }
    }

    public interface GlyphSink {
        /**
         * x is the cell's left edge relative to the string start, rounded to whole pixels, y is
         * -PADDING so the cell's top padding sits above the line top, and color is 24-bit RGB
         * without alpha.
         */
        void glyph(Page page, Glyph glyph, int x, int y, int color);
    }

    /**
     * Metrics are taken at four times the size and divided back, so the integer ascent and descent
     * lose less precision; for example a line height of 37 at scale 4 gives height() 9.25.
     */
    private static final int METRICS_SCALE = 4;

    private static final int MAX_SCALE = 8;

    /**
     * Width of every page image; glyph cells wrap to a new row when they would cross it.
     */
    private static final int ATLAS_WIDTH = 2048;

    public static final int PADDING = 2;

    /**
     * Touched only inside the synchronized baseFont(), which is the only guard on this shared
     * EnumMap.
     */
    private static final Map<Fonts.Weight, Font> BASE_FONTS =
            new java.util.EnumMap<>(Fonts.Weight.class);

    private final Font base;
    private final float size;

    private final Map<Integer, Atlas> atlases = new HashMap<>();
    private final float height;

    public FontRenderer(Font base, float size) {
        this.base = base;
        this.size = size;
        // Building the scale-4 atlas here also loads the fallback font, so the first renderer
        // created pays for that load.
        this.height = atlas(METRICS_SCALE).lineHeight / (float) METRICS_SCALE;
    }

    public static FontRenderer of(SmoothFont font) {
        return new FontRenderer(baseFont(font.getWeight()), font.getSize());
    }

    private static Font fallbackFont;
    /**
     * Set before the load is attempted, so a missing or broken resource is tried once only and
     * fallbackFont then stays null for good.
     */
    private static boolean fallbackLoaded;

    private static synchronized Font fallbackFont() {
        if (!fallbackLoaded) {
            fallbackLoaded = true;
            try (java.io.InputStream in = FontRenderer.class
                    .getResourceAsStream("/assets/welsaro/font/dejavu-symbols.ttf")) {
                // A missing resource leaves the fallback null with no warning; only a failed parse
                // is logged.
                if (in != null) {
                    fallbackFont = Font.createFont(Font.TRUETYPE_FONT, in);
                }
            } catch (Exception e) {
                Client.LOGGER.warn("Could not load the fallback font: {}", e.toString());
            }
        }
        return fallbackFont;
    }

    public static java.awt.Font awtFont(Fonts.Weight weight) {
        return baseFont(weight);
    }

    private static synchronized Font baseFont(Fonts.Weight weight) {
        Font font = BASE_FONTS.get(weight);
        if (font != null) {
            return font;
        }
        // A missing file throws inside the try, so a missing file and an unreadable one both end
        // in the SansSerif path below.
        try (java.io.InputStream in = FontRenderer.class.getResourceAsStream(weight.getResourcePath())) {
            if (in == null) {
                throw new IllegalStateException("missing font file " + weight.getResourcePath());
            }
            font = Font.createFont(Font.TRUETYPE_FONT, in);
        } catch (Exception e) {
            Client.LOGGER.error("Could not load font {}, falling back to SansSerif", weight.getFile(), e);
            // BOLD and SEMIBOLD get a bold SansSerif and the other weights, ICONS included, get a
            // plain one; the size 12 is always replaced when callers derive a font at their own
            // size.
            int style = weight == Fonts.Weight.BOLD || weight == Fonts.Weight.SEMIBOLD
                    ? Font.BOLD : Font.PLAIN;
            font = new Font(Font.SANS_SERIF, style, 12);
        }
        // The substitute is cached too, so a failing weight is loaded and logged once rather than
        // on every call.
        BASE_FONTS.put(weight, font);
        return font;
    }

    public float width(String text) {
        if (text == null || text.isEmpty()) return 0F;
        Atlas atlas = atlas(METRICS_SCALE);
        float width = 0F;
        for (int i = 0; i < text.length(); i++) {
            int length = ColorCodes.length(text, i);
            if (length > 0) {
                // Moves i to the code's last char so the loop's i++ lands just past it; chars with
                // no glyph add nothing to the width.
                i += length - 1;
                continue;
            }
            char c = text.charAt(i);
            // The high byte picks the page and the low byte the slot, so 'A' (0x41) is page 0,
            // slot 0x41; the first char from a page builds that page's image.
            Glyph glyph = atlas.page(c >> 8).glyphs[c & 0xFF];
            if (glyph != null) {
                width += glyph.advance;
            }
        }
        // Converts back from scale-4 pixels, so a summed advance of 30 becomes 7.5.
        return width / METRICS_SCALE;
    }

    /**
     * Returns the centre of the char's ink in unscaled units, x from the pen origin and y from the
     * line top (ascent plus the bounds' centre, which is negative above the baseline); only the
     * base font is used, never the fallback. When the glyph draws no ink, such as a space, it
     * returns half the advance and half the line height instead.
     */
    public static float[] inkCenter(Fonts.Weight weight, float size, char c) {
        Font font = baseFont(weight).deriveFont(size * METRICS_SCALE);
        Graphics2D probe = createGraphics(new java.awt.image.BufferedImage(1, 1,
                java.awt.image.BufferedImage.TYPE_INT_ARGB));
        FontMetrics metrics = probe.getFontMetrics(font);
        probe.dispose();

        // Identity transform with antialiasing and fractional metrics, the same settings the
        // atlases measure with, so the bounds match the drawn glyphs.
        FontRenderContext frc = new FontRenderContext(null, true, true);
        GlyphVector vector = font.createGlyphVector(frc, String.valueOf(c));
        Rectangle2D bounds = vector.getVisualBounds();
        if (bounds.isEmpty()) {
            float advance = vector.getGlyphMetrics(0).getAdvanceX();
            return new float[] {
                    advance / 2F / METRICS_SCALE,
                    (metrics.getAscent() + metrics.getDescent()) / 2F / METRICS_SCALE};
        }
        return new float[] {
                (float) bounds.getCenterX() / METRICS_SCALE,
                (float) (metrics.getAscent() + bounds.getCenterY()) / METRICS_SCALE};
    }

    public float height() {
        return height;
    }

    public float size() {
        return size;
    }

    public static int pixelScale(float widthFactor) {
        // Subtracting 0.01 keeps a factor that float error has nudged just above an integer from
        // moving up a scale: 2.005 gives ceil(1.995) = 2, 2.5 gives 3, and the result is clamped
        // to 1..8, so zero or a negative factor gives 1.
        return Math.max(1, Math.min(MAX_SCALE, (int) Math.ceil(widthFactor - 0.01F)));
    }

    /**
     * Unlike width(), the returned width is in atlas pixels at the given scale, not divided back;
     * when the boolean flag is set, codes are still skipped but leave the color unchanged.
     */
    public float layout(String text, int scale, int defaultColor, boolean obfuscated, GlyphSink sink) {
        if (text == null || text.isEmpty()) return 0F;
        Atlas atlas = atlas(scale);
        float width = 0F;
        int color = defaultColor & 0xFFFFFF;
        for (int i = 0; i < text.length(); i++) {
            int length = ColorCodes.length(text, i);
            if (length > 0) {
                if (!obfuscated) {
                    int code = ColorCodes.color(text, i);
                    if (code == ColorCodes.RESET) color = defaultColor & 0xFFFFFF;
                    else if (code != ColorCodes.NOT_A_COLOR) color = code;
                }
                i += length - 1;
                continue;
            }
            char c = text.charAt(i);
            Page page = atlas.page(c >> 8);
            Glyph glyph = page.glyphs[c & 0xFF];
            if (glyph == null) continue;
            // Subtracting originX puts the cell so its origin lands on the pen; the pen itself
            // stays a float, so per-glyph rounding does not build up along the string.
            sink.glyph(page, glyph, Math.round(width - glyph.originX), -PADDING, color);
            width += glyph.advance;
        }
        return width;
    }

    /**
     * The atlas is derived at size * scale, so scale 2 of a size-8 renderer rasterizes at 16.
     */
    private Atlas atlas(int scale) {
        Atlas atlas = atlases.get(scale);
        if (atlas == null) {
            atlas = new Atlas(base.deriveFont(size * scale));
            atlases.put(scale, atlas);
        }
        return atlas;
    }

    /**
     * The fallback is derived at the same point size as the primary font, and takes bold style
     * when the primary font's name contains "bold", so symbols roughly match the weight.
     */
    private static final class Atlas {
        private final Font font;
        private final Font fallback;
        private final int ascent;
        private final int lineHeight;
        private final FontRenderContext context;
        private final Map<Integer, Page> pages = new HashMap<>();

        private Atlas(Font font) {
            this.font = font;
            Font defaultFallback = fallbackFont();
            if (defaultFallback != null) {
                String name = font.getFontName().toLowerCase(java.util.Locale.ROOT);
                int fallbackStyle = name.contains("bold") || name.contains("semibold")
                        ? Font.BOLD : Font.PLAIN;
                this.fallback = defaultFallback.deriveFont(fallbackStyle, font.getSize2D());
            } else {
                this.fallback = null;
            }
            // Matches the hints set by createGraphics, so bounds measured here agree with the
            // pixels build() later draws.
            this.context = new FontRenderContext(null, true, true);
            Graphics2D probe = createGraphics(new java.awt.image.BufferedImage(1, 1,
                    java.awt.image.BufferedImage.TYPE_INT_ARGB));
            FontMetrics metrics = probe.getFontMetrics(font);
            this.ascent = metrics.getAscent();
            // Line height is ascent plus descent, with no leading, and also sets every cell's
            // height.
            this.lineHeight = metrics.getAscent() + metrics.getDescent();
            probe.dispose();
        }

        private Page page(int index) {
            Page page = pages.get(index);
            if (page == null) {
                page = build(index);
                pages.put(index, page);
            }
            return page;
        }

        /**
         * Works in two passes: the first packs cells left to right in rows, which fixes the image
         * height, and the second draws each char into its cell; sources records which font
         * measured each char so the same font draws it. A page with no displayable chars still
         * gets one full-width row of image.
         */
        private Page build(int index) {
            Glyph[] glyphs = new Glyph[256];
            Font[] sources = new Font[256];
            int cellHeight = lineHeight + 2 * PADDING;
            int cursorX = 0;
            int cursorY = 0;

            for (int i = 0; i < 256; i++) {
                char c = (char) ((index << 8) | i);
                // Control chars get no glyph, so layout() skips them and they add no width.
                if (Character.isISOControl(c)) continue;

                // The primary font wins whenever it can display the char; the fallback is only
                // tried after it, and a char neither can show leaves its slot null.
                Font source = font.canDisplay(c) ? font
                        : (fallback != null && fallback.canDisplay(c) ? fallback : null);
                if (source == null) continue;
                sources[i] = source;

                GlyphVector vector = source.createGlyphVector(context, String.valueOf(c));
                Rectangle2D bounds = vector.getVisualBounds();
                float advance = vector.getGlyphMetrics(0).getAdvanceX();

                // Adds any ink overhanging left of the origin so it is not clipped; with minX =
                // -1.3, originX is 2 + 2 = 4.
                int originX = PADDING + (int) Math.ceil(Math.max(0D, -bounds.getMinX()));
                // Right extent is the larger of the advance and the ink's right edge, so neither
                // spacing nor ink is cut off.
                int cellWidth = originX
                        + (int) Math.ceil(Math.max(advance, bounds.getMaxX()))
                        + PADDING;

                if (cursorX + cellWidth > ATLAS_WIDTH) {
                    cursorX = 0;
                    cursorY += cellHeight;
                }
                glyphs[i] = new Glyph(cursorX, cursorY, cellWidth, cellHeight, originX, advance);
                cursorX += cellWidth;
            }

            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(
                    ATLAS_WIDTH, Math.max(1, cursorY + cellHeight),
                    java.awt.image.BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = createGraphics(image);
            // Glyphs are drawn in white, which leaves the tinting to the sink through the color it
            // is given.
            graphics.setColor(java.awt.Color.WHITE);

            for (int i = 0; i < 256; i++) {
                Glyph glyph = glyphs[i];
                if (glyph == null) continue;
                graphics.setFont(sources[i]);
                char c = (char) ((index << 8) | i);
                // The pen starts at the cell's origin, and the baseline sits PADDING plus the
                // ascent below the cell top, which lines up with the -PADDING y offset layout()
                // passes.
                graphics.drawString(String.valueOf(c), glyph.x + glyph.originX,
                        glyph.y + PADDING + ascent);
            }
            graphics.dispose();
            return new Page(glyphs, image);
        }
    }

    /**
     * Probes and page drawing both use these hints, so measurement and rasterization use the same
     * antialiasing and fractional metrics.
     */
    public static Graphics2D createGraphics(java.awt.image.BufferedImage image) {
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);
        return graphics;
    }
}
