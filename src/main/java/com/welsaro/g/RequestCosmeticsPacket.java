/*
 * Serializes a list of player UUIDs into the outgoing JSON body. The list is held by reference and
 * only read when write runs, so changes the caller makes before then show up in what is sent.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

/**
 * Asks for the equipped cosmetics and roles of a batch of players in the world. The server answers
 * with "player_cosmetics" ({@link EquippedCosmeticsPacket}).
 */
public class RequestCosmeticsPacket extends Packet {
    private final List<UUID> uuids;

    public RequestCosmeticsPacket(List<UUID> uuids) {
        this.uuids = uuids;
    }

    /** Sent as {"uuids": ["&lt;uuid with dashes&gt;", ...]}. */
    @Override
    public void write(JsonObject data) {
        JsonArray array = new JsonArray();
        for (UUID uuid : uuids) {
            array.add(uuid.toString());
        }
        data.add("uuids", array);
    }
}
