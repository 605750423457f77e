package com.welsaro.g;

import com.google.gson.JsonObject;

/** Our own role and whether we may use the console. */
public class SelfRolePacket extends dw {

    private fr role = fr.DEFAULT;
    /** Whether the console is allowed. */
    private boolean console;

    @Override
    public void read(JsonObject json) {
        if (json.has("role") && json.get("role").isJsonObject()) {
            role = fr.fromJson(json.getAsJsonObject("role"));
        }
        console = getBoolean(json, "console", false);
    }

    @Override
    public void handle(dt connection) {
        d.INSTANCE.getSocialManager().setSelfRole(role);
        d.INSTANCE.getConsoleManager().setAllowed(console);
    }
}
