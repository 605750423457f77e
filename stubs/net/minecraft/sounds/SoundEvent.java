// Stand-in for Minecraft (not the real game): a sound event, named by id.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Lacks the optional fixed range that Minecraft's SoundEvent record also carries.
 */
public record SoundEvent(Identifier location) {
}
