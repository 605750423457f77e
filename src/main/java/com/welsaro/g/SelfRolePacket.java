/*
 * Applies the server's view of our own role and console permission to the social and console
 * managers.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

/** Our own role and whether we may use the console. */
public class SelfRolePacket extends Packet {

    /**
     * Stays Role.DEFAULT when the packet has no role object; console likewise defaults to false.
     */
    private Role role = Role.DEFAULT;
    /** Whether the console is allowed. */
    private boolean console;

    @Override
    public void read(JsonObject json) {
        if (json.has("role") && json.get("role").isJsonObject()) {
            role = Role.fromJson(json.getAsJsonObject("role"));
        }
        console = getBoolean(json, "console", false);
    }

    @Override
    public void handle(SocketManager connection) {
        Client.INSTANCE.getSocialManager().setSelfRole(role);
        Client.INSTANCE.getConsoleManager().setAllowed(console);
    }
}
