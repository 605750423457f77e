// Stand-in for Minecraft (not the real game): a sound to be played.
package net.minecraft.client.resources.sounds;

/**
 * No methods in this stub, unlike Minecraft's SoundInstance, which exposes the sound's id, volume
 * and position.
 */
public interface SoundInstance {
}
