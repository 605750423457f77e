/*
 * Shows the current server address, checked once a second.
 */
package com.welsaro.g;

/** The server address HUD element. */
public class ServerAddressHud extends TextHudElement {

    public ServerAddressHud() {
        super("Server Address", "Shows the server you're on", 0.005f, 0.44f);
        setIcon('\uEB1F');
    }

    @Override
    public long refreshMillis() {
        return 1000;
    }

    @Override
    public String getText() {
        // Outside a world there's no text; in a world a null address is shown as Singleplayer.
        if (!game().inWorld()) return null;
        String address = game().serverAddress();
        return address != null ? address : "Singleplayer";
    }

    @Override
    public String getDummyText() {
        return "mc.hypixel.net";
    }
}
