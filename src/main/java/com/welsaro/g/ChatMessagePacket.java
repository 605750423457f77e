/*
 * Parses a single incoming direct message and forwards it, with the sender's display name, to the
 * social manager. Its static parser is also reused for every entry of a history page.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.UUID;

public class ChatMessagePacket extends Packet {

    private DirectMessage message;
    /** Sender's display name. */
    private String fromName;

    @Override
    public void read(JsonObject json) {
        message = readMessage(json);
        fromName = getString(json, "fromName", "Friend");
    }

    /** Shared with {@link ChatHistoryPacket}; parses one message object, or null if its UUIDs are invalid. */
    public static DirectMessage readMessage(JsonObject json) {
        try {
            // Both UUIDs must parse. UUID.fromString rejects the empty fallback with
            // IllegalArgumentException, so a missing from or to yields null. A missing timestamp
            // becomes the local time of parsing.
            return new DirectMessage(
                    getString(json, "id", ""),
                    UUID.fromString(getString(json, "from", "")),
                    UUID.fromString(getString(json, "to", "")),
                    getString(json, "text", ""),
                    getLong(json, "at", System.currentTimeMillis()));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @Override
    public void handle(SocketManager connection) {
        if (message != null) {
            Client.INSTANCE.getSocialManager().onMessage(message, fromName);
        }
    }
}
