/*
 * Base for every socket message: outgoing ones override write, incoming ones override read and
 * handle, and isAsync chooses whether SocketManager runs handle on the receiving thread or the
 * main thread. The static getters return the default when a key is missing or not a primitive.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

public abstract class Packet {
    public void write(JsonObject data) {
    }

    public void read(JsonObject data) {
    }

    public void handle(SocketManager manager) {
    }

    public boolean isAsync() {
        return false;
    }

    public static String getString(JsonObject data, String key, String def) {
        return data.has(key) && data.get(key).isJsonPrimitive() ? data.get(key).getAsString() : def;
    }

    public static boolean getBoolean(JsonObject data, String key, boolean def) {
        return data.has(key) && data.get(key).isJsonPrimitive() ? data.get(key).getAsBoolean() : def;
    }

    public static long getLong(JsonObject data, String key, long def) {
        try {
            // A primitive that isn't numeric, such as "abc", makes getAsLong throw
            // NumberFormatException, which falls back to def.
            return data.has(key) && data.get(key).isJsonPrimitive() ? data.get(key).getAsLong() : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
