package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.Freelook;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * While Freelook is active, the camera looks along Freelook's yaw and pitch, not the player's.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

  @Shadow protected abstract void setRotation(float yRot, float xRot);

  /** Redirected inside setup, so the third-person camera is placed along Freelook's rotation. */
  @Redirect(method = "setup", at = @At(value = "INVOKE",
      target = "Lnet/minecraft/client/Camera;setRotation(FF)V"))
  private void welsaro$freelook(Camera camera, float yRot, float xRot) {
    if (Freelook.isActive()) setRotation(Freelook.cameraYaw(), Freelook.cameraPitch());
    else setRotation(yRot, xRot);
  }
}
