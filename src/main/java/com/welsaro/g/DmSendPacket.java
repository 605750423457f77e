/*
 * Outgoing direct message with the recipient's UUID string and the text; the recipient must be
 * non-null since toString is called on it.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.UUID;

public class DmSendPacket extends Packet {
    private final UUID to;
    private final String text;

    public DmSendPacket(UUID to, String text) {
        this.to = to;
        this.text = text;
    }

    @Override
    public void write(JsonObject data) {
        data.addProperty("to", to.toString());
        data.addProperty("text", text);
    }
}
