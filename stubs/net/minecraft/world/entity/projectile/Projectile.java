// Stand-in for Minecraft (not the real game): an arrow, snowball or other projectile.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

/**
 * Has no owner.
 */
public abstract class Projectile extends Entity {
}
