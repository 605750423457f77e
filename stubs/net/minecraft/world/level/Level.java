// Stand-in for Minecraft (not the real game): a level (dimension) as plain state.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.TickRateManager;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            Identifier.withDefaultNamespace("dimension"), Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final TickRateManager tickRateManager = new TickRateManager();
    private float rainLevel;
    private float thunderLevel;

    protected Level() {
        this(OVERWORLD);
    }

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public float getRainLevel(float partialTick) {
        // Ignores partialTick and, with no setter, is always 0; Minecraft blends the last and
        // current tick's levels.
        return rainLevel;
    }

    /** Thunder only shows as strongly as the rain. */
    public float getThunderLevel(float partialTick) {
        return thunderLevel * getRainLevel(partialTick);
    }

}
