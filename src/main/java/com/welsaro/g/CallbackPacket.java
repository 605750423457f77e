/*
 * Generic incoming packet that keeps the raw data object and passes it to a stored handler on
 * handle, letting PacketRegistry route types to manager methods without a dedicated class. The
 * static helpers expose Packet's lenient getters to those handlers.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.function.Consumer;

public final class CallbackPacket extends Packet {
    private final Consumer<JsonObject> handler;
    private JsonObject data;

    public CallbackPacket(Consumer<JsonObject> handler) {
        this.handler = handler;
    }

    @Override
    public void read(JsonObject data) {
        this.data = data;
    }

    @Override
    public void handle(SocketManager manager) {
        handler.accept(data);
    }

    public static String string(JsonObject data, String key, String def) {
        return getString(data, key, def);
    }

    public static boolean bool(JsonObject data, String key) {
        return getBoolean(data, key, false);
    }

    public static long number(JsonObject data, String key, long def) {
        return getLong(data, key, def);
    }

    public static JsonObject object(JsonObject data, String key) {
        // Returns a fresh empty object instead of null when the key is missing or not an object,
        // so handlers can read from it directly.
        return data.has(key) && data.get(key).isJsonObject() ? data.getAsJsonObject(key) : new JsonObject();
    }
}
