// Stand-in for Minecraft (not the real game): an entity type.
package net.minecraft.world.entity;

public final class EntityType<T extends Entity> {
}
