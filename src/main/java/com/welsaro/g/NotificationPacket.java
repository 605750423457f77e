/*
 * Shows a server-sent notification, tied to a player when the packet names a valid player UUID.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.UUID;

public class NotificationPacket extends Packet {

    private String title;
    private String message;
    private UUID player;

    @Override
    public void read(JsonObject json) {
        title = getString(json, "title", "Welsaro");
        message = getString(json, "message", "");
        // An absent player stays null, and a malformed one is caught and also becomes null. Either
        // way, the plain push is used.
        try {
            String target = getString(json, "player", null);
            player = target == null ? null : UUID.fromString(target);
        } catch (IllegalArgumentException e) {
            player = null;
        }
    }

    @Override
    public void handle(SocketManager connection) {
        if (player != null) {
            Client.INSTANCE.getNotificationManager().push(title, message, player);
        } else {
            Client.INSTANCE.getNotificationManager().push(title, message);
        }
    }
}
