/*
 * Replaces the client's friend list, incoming requests and outgoing requests in one step. The same
 * parser fills each list from its own array, and handle passes all three to the social manager
 * together.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FriendsListPacket extends Packet {

    private final List<Friend> friends = new ArrayList<>();
    private final List<Friend> incoming = new ArrayList<>();
    private final List<Friend> outgoing = new ArrayList<>();

    @Override
    public void read(JsonObject json) {
        readInto(json, "friends", friends);
        readInto(json, "incoming", incoming);
        readInto(json, "outgoing", outgoing);
    }

    /**
     * Leaves out untouched when the key is missing or is not an array; non-object elements are
     * skipped.
     */
    private static void readInto(JsonObject json, String key, List<Friend> out) {
        if (!json.has(key) || !json.get(key).isJsonArray()) return;
        for (JsonElement element : json.getAsJsonArray(key)) {
            if (!element.isJsonObject()) continue;
            JsonObject o = element.getAsJsonObject();
            try {
                // An invalid uuid throws before add, which drops only that friend. Other fields
                // fall back: no role gives Role.DEFAULT, and no unread count gives 0, narrowed
                // from long to int.
                out.add(new Friend(
                        UUID.fromString(getString(o, "uuid", "")),
                        getString(o, "name", "Unknown"),
                        getBoolean(o, "online", false),
                        getString(o, "state", "offline"),
                        getString(o, "server", null),
                        (o.has("role") && o.get("role").isJsonObject())
                                ? Role.fromJson(o.getAsJsonObject("role")) : Role.DEFAULT,
                        getLong(o, "lastSeen", 0L),
                        (int) getLong(o, "unread", 0L))
                        .joinable(getBoolean(o, "joinable", false))
                        .serverName(getString(o, "serverName", null)));
            } catch (IllegalArgumentException ignored) { }
        }
    }

    @Override
    public void handle(SocketManager connection) {
        Client.INSTANCE.getSocialManager().setFriends(friends, incoming, outgoing);
    }
}
