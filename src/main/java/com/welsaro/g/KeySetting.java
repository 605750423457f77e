/*
 * Setting that stores one key code as an Integer and saves it as a bare JSON number. isBound and
 * getKeyName read that code through KeyCodes.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * A key or mouse button binding as a GLFW key code or a {@link KeyCodes#mouse} code; -1
 * ({@link KeyCodes#NONE}) is unbound.
 */
public class KeySetting extends Setting<Integer> {

    public KeySetting(String name, int defaultKey) {
        super(name, defaultKey);
    }

    public boolean isBound() {
        return get() != KeyCodes.NONE;
    }

    /** "None" when unbound. */
    public String getKeyName() {
        return KeyCodes.name(get());
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(get());
    }

    @Override
    public void fromJson(JsonElement element) {
        // Anything that is not a JSON number, null included, is ignored and the current binding
        // stays.
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            set(element.getAsInt());
        }
    }
}
