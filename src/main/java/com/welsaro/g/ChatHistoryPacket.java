/*
 * Parses one page of direct-message history with a single player and hands it to the social
 * manager. Each array element goes through the same parser as a live chat message, and the more
 * flag is passed along unchanged.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChatHistoryPacket extends Packet {

    private UUID with;
    private final List<DirectMessage> messages = new ArrayList<>();
    private boolean more;

    @Override
    public void read(JsonObject json) {
        try {
            with = UUID.fromString(getString(json, "with", ""));
        } catch (IllegalArgumentException e) {
            // A missing or malformed partner UUID ends the read early. That leaves with null, so
            // handle does nothing.
            return;
        }
        more = getBoolean(json, "more", false);
        if (json.has("messages") && json.get("messages").isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray("messages")) {
                DirectMessage message = element.isJsonObject()
                        ? ChatMessagePacket.readMessage(element.getAsJsonObject()) : null;
                if (message != null) messages.add(message);
            }
        }
    }

    @Override
    public void handle(SocketManager connection) {
        if (with != null) Client.INSTANCE.getSocialManager().onHistory(with, messages, more);
    }
}
