/*
 * Outgoing request to play an emote, carrying only its id under emoteId.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

public class EmotePacket extends Packet {
    private final String emoteId;

    public EmotePacket(String emoteId) {
        this.emoteId = emoteId;
    }

    @Override
    public void write(JsonObject data) {
        data.addProperty("emoteId", emoteId);
    }
}
