/*
 * Produces recolored food sprites on demand. ensure loads each vanilla sprite through the resource
 * manager, rewrites its pixels through gold, and registers the result as a dynamic texture under
 * FULL or HALF. tried and ready cache the outcome so the work runs once, and reset clears them so
 * the next ensure rebuilds. size exposes the width last read, so callers can match the source
 * sprite's dimensions.
 */
package com.welsaro.g;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/**
 * Builds gold-tinted copies of the food_full and food_half HUD sprites and registers them under
 * FULL and HALF.
 */
public final class SaturationSprites {
    private SaturationSprites() {
    }

    public static final Identifier FULL = Identifier.fromNamespaceAndPath("welsaro", "dynamic/saturation_food_full");
    public static final Identifier HALF = Identifier.fromNamespaceAndPath("welsaro", "dynamic/saturation_food_half");

    private static boolean tried;
    private static boolean ready;
    private static int size = 9;

    public static boolean ensure() {
        // Runs once until reset, failure included. The && skips HALF when FULL fails.
        if (!tried) {
            tried = true;
            ready = make("food_full", FULL) && make("food_half", HALF);
        }
        return ready;
    }

    public static int size() {
        return size;
    }

    private static boolean make(String name, Identifier target) {
        Minecraft minecraft = Minecraft.getInstance();
        Identifier source = Identifier.withDefaultNamespace("textures/gui/sprites/hud/" + name + ".png");
        Optional<Resource> resource = minecraft.getResourceManager().getResource(source);
        // A missing source sprite fails without throwing, and ensure then reports false until
        // reset.
        if (resource.isEmpty()) {
            return false;
        }
        try (InputStream input = resource.get().open()) {
            NativeImage image = NativeImage.read(input);
            // size ends as the last sprite's width and stays 9 until one is read.
            size = image.getWidth();
            // Pixels are edited in place in the decoded image, which becomes the registered
            // texture's content.
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setPixel(x, y, gold(image.getPixel(x, y)));
                }
            }
            // The texture takes the target identifier's text as its label through
            // target::toString.
            minecraft.getTextureManager().register(target, new DynamicTexture(target::toString, image));
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    // Recolors reddish, visible pixels to a gold tint scaled by their brightness
    private static int gold(int argb) {
        int alpha = argb >>> 24;
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        // Transparent pixels are kept, and so is any pixel whose red does not exceed green by more
        // than 18 and blue by more than 30, e.g. a gray 120,110,100 is returned unchanged.
        if (alpha <= 0 || red <= green + 18 || red <= blue + 30) {
            return argb;
        }
        // For example, pure red 255,0,0 gives shine 0.85 and becomes 240,206,64. A weighted sum of
        // 150 or more saturates at 1.
        float shine = Math.min(1f, (red * 0.50f + green * 0.35f + blue * 0.15f) / 255f * 1.7f);
        // Alpha is carried over, and each color channel is interpolated by shine between a dark
        // gold endpoint and a light one.
        return (alpha << 24)
                | (mix(0x9A, 0xFF, shine) << 16)
                | (mix(0x5C, 0xE2, shine) << 8)
                | mix(0x08, 0x4A, shine);
    }

    /**
     * Linear interpolation rounded to the nearest int: amount 0 gives from and 1 gives to, e.g.
     * mix(0x9A, 0xFF, 0.5f) is round(154 + 101 * 0.5) = round(204.5) = 205.
     */
    private static int mix(int from, int to, float amount) {
        return Math.round(from + (to - from) * amount);
    }

    /**
     * Clearing tried makes the next ensure build both textures again and register them anew.
     */
    public static void reset() {
        // size keeps its last value.
        tried = false;
        ready = false;
    }
}
