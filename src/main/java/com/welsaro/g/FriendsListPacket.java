package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FriendsListPacket extends dw {

    private final List<fq> friends = new ArrayList<>();
    private final List<fq> incoming = new ArrayList<>();
    private final List<fq> outgoing = new ArrayList<>();

    @Override
    public void read(JsonObject json) {
        readInto(json, "friends", friends);
        readInto(json, "incoming", incoming);
        readInto(json, "outgoing", outgoing);
    }

    private static void readInto(JsonObject json, String key, List<fq> out) {
        if (!json.has(key) || !json.get(key).isJsonArray()) return;
        for (JsonElement element : json.getAsJsonArray(key)) {
            if (!element.isJsonObject()) continue;
            JsonObject o = element.getAsJsonObject();
            try {
                out.add(new fq(
                        UUID.fromString(getString(o, "uuid", "")),
                        getString(o, "name", "Unknown"),
                        getBoolean(o, "online", false),
                        getString(o, "state", "offline"),
                        getString(o, "server", null),
                        (o.has("role") && o.get("role").isJsonObject())
                                ? fr.fromJson(o.getAsJsonObject("role")) : fr.DEFAULT,
                        getLong(o, "lastSeen", 0L),
                        (int) getLong(o, "unread", 0L))
                        .joinable(getBoolean(o, "joinable", false))
                        .serverName(getString(o, "serverName", null)));
            } catch (IllegalArgumentException ignored) { }
        }
    }

    @Override
    public void handle(dt connection) {
        d.INSTANCE.getSocialManager().setFriends(friends, incoming, outgoing);
    }
}
