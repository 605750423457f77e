/*
 * Stores a colour setting as a single packed ARGB integer and saves it to JSON as that number.
 * Alpha is carried in the top byte alongside the RGB bits.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** A colour as one ARGB int, saved as that int. */
public class ColorSetting extends Setting<Integer> {

    public ColorSetting(String name, int argb) {
        super(name, argb);
    }

    /** 0-255; 0x66000000 gives 0x66. */
    public int getAlpha() {
        return get() >>> 24;
    }

    /** Sets the colour from a picked RGB and keeps the alpha. */
    public void setRgb(int rgb) {
        set((get() & 0xFF000000) | (rgb & 0xFFFFFF));
    }

    @Override
    public JsonElement toJson() {
        // Saved as a signed int, so opaque colours appear as negative numbers; 0xFFFFFFFF is saved
        // as -1.
        return new JsonPrimitive(get());
    }

    @Override
    public void fromJson(JsonElement element) {
        // Anything other than a JSON number is ignored and the current colour stays.
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            set(element.getAsInt());
        }
    }
}
