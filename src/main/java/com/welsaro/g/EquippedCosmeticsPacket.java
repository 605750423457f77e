/*
 * Applies a batch of listed players' equipped cosmetics and roles. Read fills two maps keyed by
 * the same UUIDs. Handle first sets every player's cosmetics, then walks the roles, setting each
 * role and flagging the player in the social manager.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EquippedCosmeticsPacket extends Packet {

    /**
     * The maps keep insertion order. A UUID repeated in the array keeps its first position but
     * takes the later entry's data.
     */
    private final Map<UUID, List<String>> players = new LinkedHashMap<>();
    private final Map<UUID, Role> roles = new LinkedHashMap<>();

    @Override
    public void read(JsonObject json) {
        if (!json.has("players") || !json.get("players").isJsonArray()) return;
        for (JsonElement element : json.getAsJsonArray("players")) {
            if (!element.isJsonObject()) continue;
            JsonObject o = element.getAsJsonObject();
            try {
                // A missing or malformed uuid throws here, before either map is touched, so only
                // that entry is skipped.
                UUID uuid = UUID.fromString(getString(o, "uuid", ""));
                List<String> ids = new ArrayList<>();
                AuthResultPacket.readList(o, "cosmetics", ids);
                players.put(uuid, ids);
                // Without a role object, the player gets Role.DEFAULT.
                roles.put(uuid, (o.has("role") && o.get("role").isJsonObject())
                        ? Role.fromJson(o.getAsJsonObject("role")) : Role.DEFAULT);
            } catch (IllegalArgumentException ignored) { }
        }
    }

    @Override
    public void handle(SocketManager connection) {
        for (var entry : players.entrySet()) {
            Client.INSTANCE.getCosmeticManager().setEquipped(entry.getKey(), entry.getValue());
        }
        // Every player listed here also gets their role applied and is marked as a Welsaro user.
        for (var entry : roles.entrySet()) {
            Client.INSTANCE.getSocialManager().setRole(entry.getKey(), entry.getValue());
            Client.INSTANCE.getSocialManager().markWelsaroUser(entry.getKey());
        }
    }
}
