// Stand-in for Minecraft (not the real game): the singleplayer server, which can be opened to LAN.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.WorldData;

public class IntegratedServer extends MinecraftServer {
    private int publishedPort = -1;

    public IntegratedServer(Path worldDir, WorldData worldData) {
        super(worldDir, worldData);
    }

    public boolean isPublished() {
        return publishedPort > -1;
    }

    /** The LAN port, -1 until published. */
    public int getPort() {
        return publishedPort;
    }

    /** Records the port; there is no network listener here. */
    public boolean publishServer(MinecraftServer.MultiplayerScope scope, boolean allowCommands, int port) {
        if (port < 0 || port > 65535) {
            return false;
        }
        this.publishedPort = port;
        return true;
    }
}
