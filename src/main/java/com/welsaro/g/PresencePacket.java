package com.welsaro.g;

import com.google.gson.JsonObject;

/**
 * Outgoing presence update carrying a state string and a server string under keys of the same
 * names.
 */
public class PresencePacket extends Packet {
    private final String state;
    private final String server;

    public PresencePacket(String state, String server) {
        this.state = state;
        this.server = server;
    }

    @Override
    public void write(JsonObject data) {
        data.addProperty("state", state);
        data.addProperty("server", server);
    }
}
