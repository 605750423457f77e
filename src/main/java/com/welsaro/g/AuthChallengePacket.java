/*
 * Incoming challenge whose server id, defaulting to empty text, goes to
 * SocketManager.authenticate; isAsync is true, so this runs on the receiving thread rather than
 * the main thread.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

public class AuthChallengePacket extends Packet {
    private String serverId;

    @Override
    public void read(JsonObject data) {
        serverId = getString(data, "serverId", "");
    }

    @Override
    public void handle(SocketManager manager) {
        manager.authenticate(serverId);
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
