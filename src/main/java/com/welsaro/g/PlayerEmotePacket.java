/*
 * Reads a player UUID and an emote id from a JSON packet. When handled, it plays that emote on the
 * player through the client's EmoteManager, or stops the player's emote when the id matches no
 * emote. A UUID that UUID.fromString rejects makes handle ignore the packet.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.UUID;

public class PlayerEmotePacket extends Packet {

    private UUID uuid;
    private String emoteId;

    @Override
    public void read(JsonObject json) {
        try {
            uuid = UUID.fromString(getString(json, "uuid", ""));
        } catch (IllegalArgumentException e) {
            uuid = null;
        }
        emoteId = getString(json, "emoteId", null);
    }

    @Override
    public void handle(SocketManager connection) {
        if (uuid == null || uuid.equals(PlayerIds.self())) return; // ignore our own emotes
        EmoteManager emoteManager = Client.INSTANCE.getEmoteManager();
        Emote emote = emoteManager.get(emoteId);
        if (emote == null) emoteManager.stop(uuid);
        else emoteManager.play(uuid, emote);
    }
}
