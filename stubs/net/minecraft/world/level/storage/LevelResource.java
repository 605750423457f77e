// Stand-in for Minecraft (not the real game): a file or folder inside a world save.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    /** The path relative to the world folder. */
    public String id() {
        return id;
    }
}
