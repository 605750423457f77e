package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.Freelook;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * While Freelook is active, mouse turning moves its camera instead of the player.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerTurnMixin {

  @Redirect(method = "turnPlayer", at = @At(value = "INVOKE",
      target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
  private void welsaro$freelook(LocalPlayer player, double yRot, double xRot) {
    // Entity.turn scales by 0.15 into degrees; Freelook takes the same degrees.
    if (!Freelook.turn((float) yRot * 0.15F, (float) xRot * 0.15F)) player.turn(yRot, xRot);
  }
}
