// Stand-in for Minecraft (not the real game): an entity drawn with a player model.
package net.minecraft.world.entity;

public abstract class Avatar extends LivingEntity {
}
