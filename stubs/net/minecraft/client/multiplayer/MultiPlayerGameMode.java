// Stand-in for Minecraft (not the real game): the client's game-mode actions, present as a mixin target.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * attack has an empty body here, while the game's method sends the attack to the server and has
 * the player attack the target.
 */
public class MultiPlayerGameMode {
    /** The player attacks the target; the stand-in simulates no combat. */
    public void attack(Player player, Entity target) {
    }
}
