/*
 * Holds a string capped at a fixed length, along with placeholder text exposed for display. The
 * override of set turns null into an empty string and truncates over-long input, and fromJson goes
 * through set, so loaded values obey the same cap.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** A free-text setting with a maximum length and a placeholder. */
public class TextSetting extends Setting<String> {

    private final int maxLength;
    private final String placeholder;

    public TextSetting(String name, String defaultValue, int maxLength, String placeholder) {
        super(name, defaultValue);
        this.maxLength = maxLength;
        this.placeholder = placeholder;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * Whitespace-only text counts as empty.
     */
    public boolean isEmpty() {
        return get().trim().isEmpty();
    }

    @Override
    public void set(String value) {
        String text = value == null ? "" : value;
        // Example: with a maximum of 16, a 20-character value keeps its first 16 characters.
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        super.set(text);
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(get());
    }

    @Override
    public void fromJson(JsonElement element) {
        // Anything other than a JSON primitive leaves the current value unchanged.
        if (element != null && element.isJsonPrimitive()) {
            set(element.getAsString());
        }
    }
}
