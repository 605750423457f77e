// Stand-in for Minecraft (not the real game): the "connecting" screen; the stand-in opens no connection.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

/** Shows while the game connects; the host reads where to. Escape goes back to the parent. */
public class ConnectScreen extends Screen {
    private final Screen parent;
    private final ServerAddress address;

    private ConnectScreen(Screen parent, ServerAddress address) {
        super(Component.translatable("connect.connecting"));
        this.parent = parent;
        this.address = address;
    }

    /** Opens the connecting screen and makes the server the current one. */
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
            boolean quickPlay, Object transferState) {
        ConnectScreen screen = new ConnectScreen(parent, address);
        minecraft.setCurrentServer(data);
        minecraft.gui.setScreen(screen);
    }

    /** Host side: the address being connected to. */
    public ServerAddress address() {
        return address;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
