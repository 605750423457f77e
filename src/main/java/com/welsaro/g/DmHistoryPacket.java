/*
 * Outgoing request for direct-message history with one player; before is written only when
 * positive, so 0 or below omits the cutoff.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.UUID;

public class DmHistoryPacket extends Packet {
    private final UUID with;
    private final long before;

    public DmHistoryPacket(UUID with, long before) {
        this.with = with;
        this.before = before;
    }

    @Override
    public void write(JsonObject data) {
        data.addProperty("with", with.toString());
        if (before > 0) data.addProperty("before", before);
    }
}
