// Stand-in for Minecraft (not the real game): the crosshair points at an entity.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;

    /** Hit at the entity's position. */
    public EntityHitResult(Entity entity) {
        this(entity, new Vec3(entity.getX(), entity.getY(), entity.getZ()));
    }

    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
