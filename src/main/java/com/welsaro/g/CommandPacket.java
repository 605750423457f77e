/*
 * Outgoing command text; the console field is written only when true, so a normal frame carries
 * just the command.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

public class CommandPacket extends Packet {
    private final String command;
    private final boolean console;

    public CommandPacket(String command) {
        this(command, false);
    }

    public CommandPacket(String command, boolean console) {
        this.command = command;
        this.console = console;
    }

    @Override
    public void write(JsonObject data) {
        data.addProperty("command", command);
        if (console) data.addProperty("console", true);
    }
}
