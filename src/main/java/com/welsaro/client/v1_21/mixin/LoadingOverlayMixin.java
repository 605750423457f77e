/*
 * Draws the splash screen over vanilla's loading overlay each frame, with a fade alpha worked out
 * from vanilla's own timestamps.
 */
package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.SplashScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the custom loading screen over the vanilla one, with an alpha derived
 * from vanilla's fade-in and fade-out timestamps and the vanilla
 * {@code currentProgress}.
 */
@Mixin(LoadingOverlay.class)
public abstract class LoadingOverlayMixin {

  @Shadow @Final private boolean fadeIn;
  @Shadow private float currentProgress;
  @Shadow private long fadeOutStart;
  @Shadow private long fadeInStart;

  @Inject(method = "extractRenderState", at = @At("TAIL"))
  private void welsaro$render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY,
      float partialTick, CallbackInfo ci) {
    // Milliseconds, so dividing by 1000 gives fade-out seconds and by 500 gives fade-in
    // half-seconds.
    var now = System.nanoTime() / 1_000_000L;
    // A start of -1 means that phase has not begun, giving -1 here.
    float fadeOut = fadeOutStart > -1L ? (now - fadeOutStart) / 1000.0F : -1.0F;
    float fadeIn = fadeInStart > -1L ? (now - fadeInStart) / 500.0F : -1.0F;
    float alpha;
    // Fade-out holds full alpha for its first second, then fades: at fadeOut 1.5, alpha = 1 - 0.5
    // = 0.5, and past 2 it is 0.
    if (fadeOut >= 1.0F) {
      alpha = 1.0F - Math.max(0.0F, Math.min(1.0F, fadeOut - 1.0F));
    } else if (this.fadeIn) {
      // An unstarted fade-in (-1) clamps to 0.
      alpha = Math.max(0.0F, Math.min(1.0F, fadeIn));
    } else {
      alpha = 1.0F;
    }
    SplashScreen.render(guiGraphics, this.currentProgress, alpha, this.fadeOutStart > -1L);
  }
}
