/*
 * Converts and inspects skin images held as 64x64 ARGB buffers. toModern draws any accepted skin
 * onto a fresh canvas and fills the lower half of a 64x32 source with mirrored block copies.
 * opaqueBase builds on it to force base-layer alpha, parts gives the rectangle table for cutting a
 * skin into body pieces, and demo paints a complete skin from flat colours.
 */
package com.welsaro.g;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Skin image helpers. Legacy 64x32 skins are converted by mirroring the limbs
 * into the rows vanilla fills in.
 */
public final class SkinImages {
    private SkinImages() {}

    /** True when the image is a Minecraft skin at all. */
    public static boolean isSkin(BufferedImage image) {
        // Only 64x32 and 64x64 pass; every other size, and a null image, is rejected.
        return image != null && image.getWidth() == 64
                && (image.getHeight() == 64 || image.getHeight() == 32);
    }

    /**
     * Returns the skin in modern 64x64 form, converting a legacy 64x32 skin by
     * mirroring the limbs exactly as vanilla does.
     */
    public static BufferedImage toModern(BufferedImage source) {
        // The source is drawn top-left onto a transparent 64x64 canvas. A 64x32 skin therefore
        // leaves rows 32 to 63 empty until the copies below fill the left limbs.
        BufferedImage modern = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        // Drawing onto a new image means the caller's image is never changed, even for a 64x64
        // source.
        Graphics2D g = modern.createGraphics();
        g.drawImage(source, 0, 0, null);
        g.dispose();
        if (source.getHeight() == 32) {
            // {srcX, srcY, width, height, destX, destY}
            copyMirrored(modern, 4, 16, 4, 4, 20, 48);
            copyMirrored(modern, 8, 16, 4, 4, 24, 48);
            // The 4-wide blocks in this row are also reordered: the block at x 8 lands first at x
            // 16, and the one at x 0 lands third at x 24.
            copyMirrored(modern, 8, 20, 4, 12, 16, 52);
            copyMirrored(modern, 4, 20, 4, 12, 20, 52);
            copyMirrored(modern, 0, 20, 4, 12, 24, 52);
            copyMirrored(modern, 12, 20, 4, 12, 28, 52);
            copyMirrored(modern, 44, 16, 4, 4, 36, 48);
            copyMirrored(modern, 48, 16, 4, 4, 40, 48);
            copyMirrored(modern, 48, 20, 4, 12, 32, 52);
            copyMirrored(modern, 44, 20, 4, 12, 36, 52);
            copyMirrored(modern, 40, 20, 4, 12, 40, 52);
            copyMirrored(modern, 52, 20, 4, 12, 44, 52);
        }
        return modern;
    }

    /**
     * Flips each row: source column x lands at dx + w - 1 - x. With w = 4, column 0 goes to dx +
     * 3.
     */
    private static void copyMirrored(BufferedImage image, int sx, int sy, int w, int h, int dx, int dy) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Reads and writes the same image, so it relies on callers passing source and
                // target blocks that do not overlap.
                image.setRGB(dx + w - 1 - x, dy + y, image.getRGB(sx + x, sy + y));
            }
        }
    }

    /**
     * Returns the skin in modern form with the base layer forced fully opaque;
     * the overlay areas keep their alpha.
     */
    public static BufferedImage opaqueBase(BufferedImage source) {
        // Rectangles are half-open (x1, y1 excluded). A fully transparent pixel keeps its RGB and
        // becomes opaque, e.g. 0x00000000 turns black.
        BufferedImage image = toModern(source);
        opaque(image, 0, 0, 32, 16);   // head
        opaque(image, 0, 16, 64, 32);  // right leg, body, right arm
        opaque(image, 16, 48, 48, 64); // left leg, left arm
        return image;
    }

    private static void opaque(BufferedImage image, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                image.setRGB(x, y, image.getRGB(x, y) | 0xFF000000);
            }
        }
    }

    /**
     * {u, v, width, height, x, y} rectangles of the 12 parts; slim arms are 3
     * pixels wide. The second flag picks the other set of rectangles.
     */
    public static int[][] parts(boolean slim, boolean overlay) {
        // Right-arm x is 4 - arm: 0 for classic and 1 for slim, so a slim arm still meets the
        // body.
        int arm = slim ? 3 : 4;
        // The first set tiles a 16x32 figure: head and body span x 4 to 12, arms x 0 to 4
        // (classic) and 12 to 16, legs x 4 to 8 and 8 to 12; rows run 0 to 8 for the head, 8 to 20
        // for body and arms, and 20 to 32 for legs.
        if (!overlay) {
            // A new array is built on every call, so callers may modify the result without
            // affecting later calls. Each overlay row shares its base part's screen rectangle and
            // only changes u and v.
            return new int[][]{
                    {8, 8, 8, 8, 4, 0},        // head
                    {40, 8, 8, 8, 4, 0},       // hat
                    {20, 20, 8, 12, 4, 8},     // body
                    {20, 36, 8, 12, 4, 8},     // jacket
                    {44, 20, arm, 12, 4 - arm, 8},     // right arm
                    {44, 36, arm, 12, 4 - arm, 8},     // right sleeve
                    {36, 52, arm, 12, 12, 8},  // left arm
                    {52, 52, arm, 12, 12, 8},  // left sleeve
                    {4, 20, 4, 12, 4, 20},     // right leg
                    {4, 36, 4, 12, 4, 20},     // right pants
                    {20, 52, 4, 12, 8, 20},    // left leg
                    {4, 52, 4, 12, 8, 20}      // left pants
            };
        }
        // Head and body u move right by 16 and 12, and the arm and leg x positions swap sides. Arm
        // u is 48 + arm, e.g. 51 for slim.
        return new int[][]{
                {24, 8, 8, 8, 4, 0},
                {56, 8, 8, 8, 4, 0},
                {32, 20, 8, 12, 4, 8},
                {32, 36, 8, 12, 4, 8},
                {48 + arm, 20, arm, 12, 12, 8},
                {48 + arm, 36, arm, 12, 12, 8},
                {40 + arm, 52, arm, 12, 4 - arm, 8},
                {56 + arm, 52, arm, 12, 4 - arm, 8},
                {12, 20, 4, 12, 8, 20},
                {12, 36, 4, 12, 8, 20},
                {28, 52, 4, 12, 4, 20},
                {12, 52, 4, 12, 4, 20}
        };
    }

    /**
     * A 64x64 demo skin: a flat-shaded figure wearing the given colour,
     * built without any assets.
     */
    public static BufferedImage demo(int hoodieColor) {
        // Everything is opaque (Color(int) ignores alpha), and the overlay areas stay transparent.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        int skin = 0xC68C64;
        int hair = 0x3C2819;
        int legs = 0x323CA0;
        // Head (and back of head)
        g.setColor(new Color(skin));
        // The whole 32x16 head area starts in the skin colour before hair and eyes are painted
        // over it.
        g.fillRect(0, 0, 32, 16);
        g.setColor(new Color(hair));
        // Hair covers the top face, a two-pixel band across the sides and the whole back face.
        g.fillRect(8, 0, 16, 8);
        g.fillRect(0, 8, 32, 2);
        g.fillRect(24, 8, 8, 8);
        g.setColor(Color.WHITE);
        g.fillRect(10, 12, 2, 1);
        g.fillRect(12, 12, 2, 1);
        // Drawn over the white pixels, leaving white only at x = 10 and x = 13.
        g.setColor(new Color(0x3C3CC8));
        g.fillRect(11, 12, 1, 1);
        g.fillRect(12, 12, 1, 1);
        // Torso + arms
        g.setColor(new Color(hoodieColor));
        // Each fill covers a whole 16-row block: body area x 16 to 40, right arm x 40 to 56, and
        // left arm x 32 to 48 on rows 48 to 63.
        g.fillRect(16, 16, 24, 16);
        g.fillRect(40, 16, 16, 16);
        g.fillRect(32, 48, 16, 16);
        g.setColor(new Color(0xC68C64));
        // The bottom four rows of each sleeve are skin-coloured, giving hands.
        g.fillRect(44, 28, 12, 4);
        g.fillRect(36, 60, 12, 4);
        // Legs
        g.setColor(new Color(legs));
        // Right leg block is x 0 to 15 on rows 16 to 31; left leg block is x 16 to 31 on rows 48
        // to 63.
        g.fillRect(0, 16, 16, 16);
        g.fillRect(16, 48, 16, 16);
        g.setColor(new Color(0x505050));
        // The last four rows of each leg block get a separate colour.
        g.fillRect(0, 28, 16, 4);
        g.fillRect(16, 60, 16, 4);
        g.dispose();
        return image;
    }
}
