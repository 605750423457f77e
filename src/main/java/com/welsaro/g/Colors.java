/*
 * Packs, unpacks and mixes colours held as ARGB ints, with 8 bits per channel. Every result keeps
 * each channel in the 0..255 range. The hue helpers go through java.awt.Color's HSB conversions.
 */
package com.welsaro.g;

import java.awt.Color;

/**
 * Helpers for colours packed as ARGB ints, with alpha in the top byte.
 */
public final class Colors
{
    private Colors()
    {
    }

    public static int getAlpha(int color)
    {
        // Unsigned shift keeps the result in 0..255 even when alpha is 128 or more and the int is
        // negative.
        return color >>> 24;
    }

    public static int getRed(int color)
    {
        // 0x66FF8000 gives 0xFF for red.
        return color >> 16 & 255;
    }

    public static int getGreen(int color)
    {
        return color >> 8 & 255;
    }

    public static int getBlue(int color)
    {
        return color & 255;
    }

    public static int rgba(int red, int green, int blue, int alpha)
    {
        // Each channel is masked to 8 bits, so out-of-range input wraps rather than clamps: 256
        // becomes 0.
        return (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
    }

    public static int withAlpha(int color, int alpha)
    {
        // Alpha is clamped to 0..255 before packing. RGB is kept as is.
        return color & 0xFFFFFF | (Math.max(0, Math.min(255, alpha)) & 255) << 24;
    }

    public static int fade(int color, float factor)
    {
        // Scales the existing alpha rather than replacing it. For example, alpha 200 with factor
        // 0.5 gives 100.
        return withAlpha(color, (int)(getAlpha(color) * Math.max(0.0F, Math.min(1.0F, factor))));
    }

    public static int interpolate(int from, int to, float t)
    {
        // Halfway from red 0 to red 255 gives 127.5, which truncates to 127.
        float k = Math.max(0.0F, Math.min(1.0F, t));
        // Channels are interpolated independently and truncated toward zero.
        return rgba((int)(getRed(from) + (getRed(to) - getRed(from)) * k), (int)(getGreen(from) + (getGreen(to) - getGreen(from)) * k), (int)(getBlue(from) + (getBlue(to) - getBlue(from)) * k), (int)(getAlpha(from) + (getAlpha(to) - getAlpha(from)) * k));
    }

    public static int shade(int color, float factor)
    {
        // Scales RGB only and keeps alpha. A factor above 1 brightens with a cap at 255, so red
        // 200 with factor 1.5 gives 255.
        return rgba((int)Math.min(255.0F, getRed(color) * factor), (int)Math.min(255.0F, getGreen(color) * factor), (int)Math.min(255.0F, getBlue(color) * factor), getAlpha(color));
    }

    public static int chroma(long offset, float saturation, float brightness)
    {
        // The hue cycles once every 4000 ms. The offset shifts the phase, and alpha is forced
        // opaque.
        return 0xFF000000 | Color.HSBtoRGB(((System.currentTimeMillis() + offset) % 4000L) / 4000.0F, saturation, brightness) & 0xFFFFFF;
    }

    public static int fromHue(float hue)
    {
        // Full saturation and brightness, forced opaque.
        return 0xFF000000 | Color.HSBtoRGB(hue, 1.0F, 1.0F) & 0xFFFFFF;
    }

    public static float getHue(int color)
    {
        // Returns the hue in 0..1 from java.awt.Color; alpha plays no part.
        return Color.RGBtoHSB(getRed(color), getGreen(color), getBlue(color), null)[0];
    }
}
