// Stand-in for Minecraft (not the real game): a dropped item lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

/**
 * Holds no stack.
 */
public class ItemEntity extends Entity {
}
