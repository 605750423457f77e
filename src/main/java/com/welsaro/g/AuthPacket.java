/*
 * Outgoing login reply built by SocketManager.authenticate: it writes the player name, UUID string
 * and challenge server id, plus the client version and a fixed clientType of "client".
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

public class AuthPacket extends Packet {
    private final String username;
    private final String uuid;
    private final String serverId;

    public AuthPacket(String username, String uuid, String serverId) {
        this.username = username;
        this.uuid = uuid;
        this.serverId = serverId;
    }

    @Override
    public void write(JsonObject data) {
        data.addProperty("username", username);
        data.addProperty("uuid", uuid);
        data.addProperty("serverId", serverId);
        data.addProperty("version", Client.VERSION);
        data.addProperty("clientType", "client");
    }
}
