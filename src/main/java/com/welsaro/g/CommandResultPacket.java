/*
 * Delivers the result of a command run on the server. Console results go to the console manager in
 * full; the rest become a success or error toast.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

public class CommandResultPacket extends Packet {

    private boolean ok;
    private String output;
    private boolean console;

    @Override
    public void read(JsonObject json) {
        ok = getBoolean(json, "ok", false);
        output = getString(json, "output", "");
        console = getBoolean(json, "console", false);
    }

    @Override
    public void handle(SocketManager connection) {
        if (console) {
            Client.INSTANCE.getConsoleManager().onResult(ok, output);
            return;
        }
        // Outside the console, only the first line of the output is shown as a toast.
        String firstLine = output.split("\n")[0];
        // For output "ok\nmore" the toast body is "ok". An empty output still splits to one empty
        // element, so index 0 never fails.
        Client.INSTANCE.getNotificationManager().push(ok ? "Command" : "Command failed", firstLine,
                ok ? Notification.Kind.OK : Notification.Kind.ERROR);
    }
}
