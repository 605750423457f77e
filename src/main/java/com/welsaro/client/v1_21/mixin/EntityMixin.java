package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.HitFix;
import com.welsaro.g.Client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hit Fix's Mouse Delay Fix: the local player's view pitch is the current one, not one
 * interpolated from the last tick, so what the crosshair picks follows the mouse at once.
 */
@Mixin(Entity.class)
public abstract class EntityMixin {

  @Shadow public abstract float getXRot();

  @Inject(method = "getViewXRot", at = @At("HEAD"), cancellable = true)
  private void welsaro$mouseDelayFix(float partialTick, CallbackInfoReturnable<Float> ci) {
    // Only the local player; every other entity keeps vanilla's interpolation.
    if ((Object) this != Minecraft.getInstance().player || !Client.INSTANCE.isInitialized()) return;
    var mod = Client.INSTANCE.getModuleManager().get(HitFix.class);
    if (mod != null && mod.mouseDelayFix()) ci.setReturnValue(getXRot());
  }
}
