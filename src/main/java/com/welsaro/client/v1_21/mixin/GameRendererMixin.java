package com.welsaro.client.v1_21.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welsaro.g.NoHurtCam;
import com.welsaro.g.Zoom;
import com.welsaro.g.Client;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The world's field of view goes through Zoom ({@code getFov}), and No Hurt Cam skips the
 * hurt shake ({@code bobHurt}).
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

  /** RETURN, so Zoom divides vanilla's fov, effects included. */
  @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
  private void welsaro$zoom(Camera camera, float partialTick, boolean useFovSetting,
      CallbackInfoReturnable<Float> ci) {
    // The held item's fov (useFovSetting false) is not zoomed.
    if (!useFovSetting || !Client.INSTANCE.isInitialized()) return;
    var mod = Client.INSTANCE.getModuleManager().get(Zoom.class);
    if (mod != null && mod.isEnabled()) ci.setReturnValue(mod.applyZoom(ci.getReturnValueF()));
  }

  @Inject(method = "bobHurt", at = @At("HEAD"), cancellable = true)
  private void welsaro$noHurtCam(PoseStack poseStack, float partialTick, CallbackInfo ci) {
    if (!Client.INSTANCE.isInitialized()) return;
    var mod = Client.INSTANCE.getModuleManager().get(NoHurtCam.class);
    if (mod != null && mod.isEnabled()) ci.cancel();
  }
}
