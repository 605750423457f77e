/*
 * Names the bundled font weights with their resource files, and hands out one shared SmoothFont
 * per weight and size through a synchronized cache; the shortcut methods only fix the weight.
 */
package com.welsaro.g;

import java.util.HashMap;
import java.util.Map;

public final class Fonts {

    /**
     * Each constant maps to a .ttf under /assets/welsaro/font/, which FontRenderer loads through
     * getResourcePath().
     */
    public enum Weight {
        REGULAR("poppins-regular"),
        MEDIUM("poppins-medium"),
        SEMIBOLD("poppins-semibold"),
        BOLD("poppins-bold"),
        ICONS("welsaro-icons");

        private final String file;

        Weight(String file) {
            this.file = file;
        }

        public String getFile() {
            return file;
        }

        public String getResourcePath() {
            return "/assets/welsaro/font/" + file + ".ttf";
        }
    }

    /**
     * Keyed by the weight name and the float's string form, so 8 and 8.0F share "REGULAR:8.0"
     * while 8.5F and 8.50001F are separate entries; it is only touched inside the synchronized
     * get().
     */
    private static final Map<String, SmoothFont> CACHE = new HashMap<>();

    private Fonts() {
    }

    public static synchronized SmoothFont get(Weight weight, float size) {
        String key = weight.name() + ":" + size;
        SmoothFont font = CACHE.get(key);
        if (font == null) {
            font = new SmoothFont(weight, size);
            CACHE.put(key, font);
        }
        return font;
    }

    public static SmoothFont regular(float size) {
        return get(Weight.REGULAR, size);
    }

    public static SmoothFont medium(float size) {
        return get(Weight.MEDIUM, size);
    }

    public static SmoothFont semibold(float size) {
        return get(Weight.SEMIBOLD, size);
    }

    public static SmoothFont bold(float size) {
        return get(Weight.BOLD, size);
    }

    public static SmoothFont icons(float size) {
        return get(Weight.ICONS, size);
    }
}
