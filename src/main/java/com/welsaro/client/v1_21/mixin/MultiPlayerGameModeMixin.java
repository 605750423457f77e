/*
 * Reports each attack by the local player as a ReachEvent, carrying the measured distance and
 * whether the target is a player.
 */
package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.ReachEvent;
import com.welsaro.g.Client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fires {@link ReachEvent} on every attack by the local player, with the reach
 * distance when the crosshair is on the target (else -1).
 */
@Mixin(MultiPlayerGameMode.class)
public abstract class MultiPlayerGameModeMixin {

  @Inject(method = "attack", at = @At("HEAD"))
  private void welsaro$onAttack(Player player, Entity target, CallbackInfo ci) {
    var mc = Minecraft.getInstance();
    // Attacks for other players, or with no target, post nothing.
    if (player != mc.player || target == null) return;
    if (!Client.INSTANCE.isInitialized()) return;
    double dist = -1.0;
    // Distance is measured only when the crosshair's entity hit is this exact target; otherwise
    // the event carries -1.
    if (mc.hitResult instanceof EntityHitResult entityHit && entityHit.getEntity() == target) {
      // Measured from the eyes to the point where the crosshair ray hit, not to the entity's
      // position.
      dist = player.getEyePosition().distanceTo(entityHit.getLocation());
    }
    Client.post(new ReachEvent(dist, target instanceof Player));
  }
}
