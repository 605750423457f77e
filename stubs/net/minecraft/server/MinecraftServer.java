// Stand-in for Minecraft (not the real game): a server over one world save (no simulation).
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

public abstract class MinecraftServer {
    private final Path worldDir;
    private final WorldData worldData;

    protected MinecraftServer(Path worldDir, WorldData worldData) {
        this.worldDir = worldDir;
        this.worldData = worldData;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    public enum MultiplayerScope {
        LAN
    }
}
