// Stand-in for Minecraft (not the real game): a world save's settings.
package net.minecraft.world.level.storage;

public interface WorldData {
    boolean isAllowCommands();

    String getLevelName();
}
