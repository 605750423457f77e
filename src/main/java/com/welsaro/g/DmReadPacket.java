/*
 * Outgoing dm_read frame carrying only the other player's UUID, as a string under with.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.UUID;

public class DmReadPacket extends Packet {
    private final UUID with;

    public DmReadPacket(UUID with) {
        this.with = with;
    }

    @Override
    public void write(JsonObject data) {
        data.addProperty("with", with.toString());
    }
}
