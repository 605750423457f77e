/*
 * Incoming ban notice: it records the message as a ban refusal and shows an error notification
 * only when the text differs from the last refusal.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

public class BannedPacket extends Packet {
    private String message;

    @Override
    public void read(JsonObject data) {
        message = getString(data, "message", "You are banned from Welsaro");
    }

    @Override
    public void handle(SocketManager manager) {
        if (manager.refuse(message, true)) {
            Client.INSTANCE.getNotificationManager().push("Banned", message, Notification.Kind.ERROR);
        }
    }
}
