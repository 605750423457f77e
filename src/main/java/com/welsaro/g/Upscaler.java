/*
 * Enlarges animation frames with nearest-neighbour sampling by a whole power-of-two factor.
 * upscale picks one factor from the first frame and applies it to every frame, returning the input
 * list unchanged when the factor is 1.
 */
package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearest-neighbour upscaling for animated textures.
 *
 * <p>Frames are scaled by a power-of-two factor at load.</p>
 */
public final class Upscaler
{
    private static final int TARGET_WIDTH = 1024;
    private static final int MAX_FACTOR = 8;

    // memory budget across all upscaled frames
    private static final long MAX_BYTES = 96L * 1024 * 1024;

    private Upscaler()
    {
    }

    /** Integer factor for a frame size, capped by factor, width and total memory. */
    public static int factor(int width, int height, int frames)
    {
        int factor = 1;

        // Example: 64x32 with 10 frames doubles to 2, 4 and 8, because at factor 8 the total is
        // only 5,242,880 bytes, and then stops at the cap of 8.
        while (factor < MAX_FACTOR && width * factor < TARGET_WIDTH)
        {
            // Total bytes for all frames at the next factor, computed as a long so large sizes do
            // not overflow.
            long next = (long) width * height * 4 * frames * (factor * 2L) * (factor * 2L);

            if (next > MAX_BYTES)
                break;

            factor *= 2;
        }

        return factor;
    }

    public static List<BufferedImage> upscale(List<BufferedImage> frames)
    {
        if (frames.isEmpty())
            return frames;

        BufferedImage first = frames.get(0);
        // Assumes every frame shares the first frame's size.
        int factor = factor(first.getWidth(), first.getHeight(), frames.size());

        if (factor == 1)
            return frames;

        List<BufferedImage> out = new ArrayList<>(frames.size());

        for (BufferedImage frame : frames)
            out.add(scale(frame, factor));

        return out;
    }

    public static BufferedImage scale(BufferedImage src, int factor)
    {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = src.getRGB(0, 0, w, h, null, 0, w);

        int dw = w * factor;
        int[] target = new int[dw * h * factor];

        // each target pixel samples its source pixel
        for (int y = 0; y < h * factor; y++)
        {
            // Integer division maps each target pixel to its source. With factor 2, target (3, 5)
            // reads source (1, 2).
            int row = (y / factor) * w;
            int dst = y * dw;

            for (int x = 0; x < dw; x++)
                target[dst + x] = pixels[row + x / factor];
        }

        BufferedImage out = new BufferedImage(dw, h * factor, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, dw, h * factor, target, 0, dw);

        return out;
    }
}
