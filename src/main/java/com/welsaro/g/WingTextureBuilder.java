/*
 * Builds a wing texture from a cape texture using fixed rectangles laid out for a 64-pixel-wide
 * image, scaled by width / 64. The cape region is stretched onto the wing's front face and drawn
 * mirrored onto its back face. The result is a new ARGB image the same size as the input. Example:
 * a 128-wide texture uses the 20x32 cape area at (2, 2) and draws the front face at (46, 2) with
 * size 20x40.
 */
package com.welsaro.g;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public final class WingTextureBuilder
{
    private static final int CAPE_X = 1;
    private static final int CAPE_Y = 1;
    private static final int CAPE_W = 10;
    private static final int CAPE_H = 16;

    private static final int WING_FRONT_X = 23;
    private static final int WING_BACK_X = 34;
    private static final int WING_FACE_Y = 1;
    private static final int WING_FACE_W = 10;
    private static final int WING_FACE_H = 20;

    private WingTextureBuilder()
    {
    }

    public static BufferedImage build(BufferedImage texture)
    {
        int width = texture.getWidth();
        int height = texture.getHeight();
        double scale = width / 64.0D;

        if (scale <= 0.0D)
            scale = 1.0D;

        BufferedImage wing = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = wing.createGraphics();

        // Nearest-neighbour sampling keeps texels sharp when the cape area is stretched.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

        int cx = scaled(CAPE_X, scale);
        int cy = scaled(CAPE_Y, scale);
        int cw = Math.max(1, scaled(CAPE_W, scale));
        int ch = Math.max(1, scaled(CAPE_H, scale));

        // Clamps the cut so it stays inside the texture even when the scaled rectangle runs past
        // an edge.
        BufferedImage cape = texture.getSubimage(Math.min(cx, width - 1), Math.min(cy, height - 1), Math.min(cw, width - cx), Math.min(ch, height - cy));

        g.drawImage(cape, scaled(WING_FRONT_X, scale), scaled(WING_FACE_Y, scale), scaled(WING_FACE_W, scale), scaled(WING_FACE_H, scale), null);

        int backX = scaled(WING_BACK_X, scale);
        int faceY = scaled(WING_FACE_Y, scale);
        int faceW = scaled(WING_FACE_W, scale);
        int faceH = scaled(WING_FACE_H, scale);

        AffineTransform flip = new AffineTransform();

        // Moving the origin to the back face's right edge, then negating x, draws the cape right
        // to left, ending at backX.
        flip.translate(backX + faceW, faceY);
        flip.scale(-1.0D, 1.0D);
        // Stretches the cape to the face size, as for the front face.
        flip.scale((double) faceW / cape.getWidth(), (double) faceH / cape.getHeight());

        g.drawImage(cape, flip, null);
        g.dispose();

        return wing;
    }

    private static int scaled(int px, double scale)
    {
        return (int) Math.round(px * scale);
    }
}
