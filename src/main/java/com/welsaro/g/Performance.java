package com.welsaro.g;

/*
 * Entity culling: skip rendering things too far away to matter. Each distance
 * slider is the radius beyond which that entity kind stops drawing; everything
 * inside renders as normal. Also caps the particle count.
 */
public class Performance extends Module {
    /**
     * Sliders step in 8-block increments. Each value is a radius in blocks.
     */
    private final NumberSetting entityDistance = register(new NumberSetting("Entity Render Distance", 64, 16, 256, 8));
    private final NumberSetting playerDistance = register(new NumberSetting("Player Render Distance", 128, 16, 512, 8));
    private final NumberSetting tileDistance = register(new NumberSetting("Block Entity Distance", 48, 16, 256, 8));
    private final NumberSetting maxParticles = register(new NumberSetting("Max Particles", 1500, 100, 4000, 100));

    private static Performance instance;

    public Performance() {
        super("Performance", "More FPS: skip far entities and block entities, fewer particles", Category.MISC);
        setIcon('\uEAB1');
        setDefaultEnabled(true);

        // Only show these settings where the platform supports them
        maxParticles.visibleWhen(() -> Client.platform().supportsParticleLimit());
        tileDistance.visibleWhen(() -> Client.platform().supportsTileEntityCulling());
        // The static hooks read the most recently constructed instance.
        instance = this;
    }

    /** True if an entity at this distanceSq (from the camera) should be rendered. */
    public static boolean shouldRender(boolean isPlayer, double distanceSq) {
        Performance p = instance;
        // Before construction, or while disabled, everything renders.
        if (p == null || !p.isEnabled()) return true;

        double range = isPlayer ? p.playerDistance.get() : p.entityDistance.get();
        // Squared distances are compared to avoid a square root. With the default 64 blocks,
        // anything up to distanceSq 4096 renders.
        return distanceSq <= range * range;
    }

    /** True if a block entity at this distanceSq should render. */
    public static boolean shouldRenderTile(double distanceSq) {
        Performance p = instance;
        if (p == null || !p.isEnabled()) return true;

        double range = p.tileDistance.get();
        return distanceSq <= range * range;
    }

    /** The particle cap, or -1 if disabled (no limit). */
    public static int particleLimit() {
        Performance p = instance;
        // Callers must treat -1 as unlimited. Any other value lies within 100..4000.
        return p == null || !p.isEnabled() ? -1 : p.maxParticles.getInt();
    }
}
