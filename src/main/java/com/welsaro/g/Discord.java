/*
 * Drives the Discord rich presence. Enabling or disabling the module turns the presence on or off.
 * While the module receives tick events, a throttled handler rebuilds the status text from the
 * platform state: menus, singleplayer, a named or raw server address, or generic multiplayer. It
 * also attaches the server's name and icon when the server is found through ServerList.find.
 */
package com.welsaro.g;

/*
 * Discord rich presence: reports where you are (menus, singleplayer, or the
 * current multiplayer server) plus the server's resolved name and icon.
 */
public class Discord extends Module {
    private final BooleanSetting showServer = register(new BooleanSetting("Show Server", true));
    private final BooleanSetting serverLogo = register(new BooleanSetting("Server Logo", true));

    /**
     * Countdown of ticks until the next presence update; onEnable resets it to 0 so the first tick
     * after enabling updates at once.
     */
    private int ticks;

    public Discord() {
        super("Discord", "Shows what you're playing on your Discord profile", Category.MISC);
        setClientFeature();
        setIcon('\uF1D2');
        setDefaultEnabled(true);
    }

    @Override
    public void onEnable() {
        ticks = 0;
        Client.INSTANCE.getDiscordPresence().setEnabled(true);
    }

    @Override
    public void onDisable() {
        Client.INSTANCE.getDiscordPresence().setEnabled(false);
    }

    @Subscribe
    public void onTick(EmptyEvent event) {
        // This check runs before the decrement, so after a reset to 20 the ticks that see 20 down
        // to 1 return early and the one that sees 0 updates, which gives one update every 21
        // ticks.
        if (ticks-- > 0) return;
        ticks = 20;

        Platform platform = Client.platform();

        // detail and logo stay null in every branch except the server branch.
        String status, detail = null;
        String logo = null;

        if (!platform.inWorld()) {
            status = "In the menus";
        }
        else if (platform.isSingleplayer()) {
            status = "Playing singleplayer";
        }
        else if (showServer.get() && platform.serverAddress() != null) {
            // Resolve against the registry: named servers show by name, rest by address
            ServerInfo server = ServerList.find(platform.serverAddress());
            // A registry match shows the server's name; otherwise the raw address is used for both
            // detail and status.
            detail = server != null ? server.name : platform.serverAddress();
            status = "On " + detail;

            // A logo is only sent for a registry match with the setting on, so unknown servers
            // never get one.
            if (serverLogo.get() && server != null) logo = server.iconUrl;
        }
        else {
            // Reached when Show Server is off or the platform reports no server address.
            status = "Playing multiplayer";
        }

        // The second field is always "Minecraft " plus the platform's version, whatever the
        // branch.
        Client.INSTANCE.getDiscordPresence().update(status, "Minecraft " + platform.minecraftVersion(), logo, detail);
    }
}
