/*
 * Passes the server's online player count to the social manager.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

public class OnlineCountPacket extends Packet {

    private int online;

    @Override
    public void read(JsonObject json) {
        // An absent key gives 0; a present non-numeric value makes Gson throw.
        online = json.has("online") ? json.get("online").getAsInt() : 0;
    }

    @Override
    public void handle(SocketManager connection) {
        Client.INSTANCE.getSocialManager().setOnlineCount(online);
    }
}
