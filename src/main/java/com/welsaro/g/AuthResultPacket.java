/*
 * Reads the server's verdict on authentication and applies it on the main thread. A failure leaves
 * the manager unauthenticated, records the refusal and shows an error notification only for a new
 * message. A success pushes owned and equipped cosmetics, emotes, wheel slots, role, coins and the
 * console flag into the client's managers. Missing fields fall back to false, empty text, zero
 * coins, "Coins" and Role.DEFAULT.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AuthResultPacket extends Packet {
    private boolean success;
    private boolean banned;
    private boolean maintenance;
    private String message;
    private final List<String> owned = new ArrayList<>();
    private final List<String> equipped = new ArrayList<>();
    private final List<String> emotes = new ArrayList<>();
    private final List<String> emoteWheel = new ArrayList<>();
    private Role role = Role.DEFAULT;
    private boolean console;
    private int coins;
    private String coinsName = "Coins";

    @Override
    public void read(JsonObject data) {
        success = getBoolean(data, "success", false);
        banned = getBoolean(data, "banned", false);
        maintenance = getBoolean(data, "maintenance", false);
        message = getString(data, "message", "");
        console = getBoolean(data, "console", false);
        coins = (int) getLong(data, "coins", 0);
        coinsName = getString(data, "coinsName", "Coins");
        readList(data, "owned", owned);
        readList(data, "equipped", equipped);
        readList(data, "emotes", emotes);
        // The wheel uses readSlots so an empty slot keeps its position as null instead of making
        // getAsString throw.
        readSlots(data, "emoteWheel", emoteWheel);
        // Role.fromJson only runs for an object-valued role; any other value leaves DEFAULT.
        if (data.has("role") && data.get("role").isJsonObject()) {
            role = Role.fromJson(data.getAsJsonObject("role"));
        }
    }

    @Override
    public void handle(SocketManager manager) {
        manager.setAuthenticated(success);
        if (!success) {
            Client.LOGGER.warn("Welsaro socket authentication failed: {}", message);
            // Ban and maintenance messages are shown as sent; others get a prefix, e.g. "bad
            // token" becomes "Could not connect to Welsaro: bad token".
            String reason = (banned || maintenance) ? message : "Could not connect to Welsaro: " + message;
            // refuse returns false when this reason matches the previous refusal, so repeated
            // failures don't stack notifications.
            if (manager.refuse(reason, banned)) {
                Client.INSTANCE.getNotificationManager().push("Welsaro", reason, Notification.Kind.ERROR);
            }
            return;
        }
        CosmeticManager cosmeticManager = Client.INSTANCE.getCosmeticManager();
        cosmeticManager.setOwned(owned);
        Client.INSTANCE.getEmoteManager().setOwned(emotes, emoteWheel);
        UUID self = PlayerIds.self();
        // Equipped cosmetics are keyed by the local player's UUID, so they are skipped when none
        // is known yet.
        if (self != null) cosmeticManager.setEquipped(self, equipped);
        cosmeticManager.invalidateRequests();
        Client.INSTANCE.getSocialManager().onAuthenticated(role);
        Client.INSTANCE.getSocialManager().setCoins(coins, coinsName);
        Client.INSTANCE.getConsoleManager().onAuthenticated(console);
    }

    /** Like readList, but keeps non-primitive entries as null slots. */
    public static void readSlots(JsonObject data, String key, List<String> out) {
        if (!data.has(key) || !data.get(key).isJsonArray()) return;
        for (JsonElement element : data.getAsJsonArray(key)) {
            out.add(element.isJsonPrimitive() ? element.getAsString() : null);
        }
    }

    public static void readList(JsonObject data, String key, List<String> out) {
        if (!data.has(key) || !data.get(key).isJsonArray()) return;
        for (JsonElement element : data.getAsJsonArray(key)) {
            // Unlike readSlots, each entry must be a primitive; a null or nested entry makes
            // getAsString throw, which aborts read and is caught and logged in
            // SocketManager.onMessage.
            out.add(element.getAsString());
        }
    }
}
