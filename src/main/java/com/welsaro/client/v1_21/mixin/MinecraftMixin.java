package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.HitFix;
import com.welsaro.g.Client;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The window title ({@code createTitle}) is the client's, and Hit Fix's No Miss Delay
 * clears the wait after a missed swing ({@code startAttack}).
 */
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

  @Shadow protected int missTime;

  /** Every title refresh (updateTitle) shows {@link Client#getWindowTitle()}. */
  @Inject(method = "createTitle", at = @At("HEAD"), cancellable = true)
  private void welsaro$title(CallbackInfoReturnable<String> ci) {
    ci.setReturnValue(Client.INSTANCE.getWindowTitle());
  }

  /** A miss sets missTime; with No Miss Delay on it is cleared, so the next press attacks. */
  @Inject(method = "startAttack", at = @At("RETURN"))
  private void welsaro$noMissDelay(CallbackInfoReturnable<Boolean> ci) {
    if (!Client.INSTANCE.isInitialized()) return;
    var mod = Client.INSTANCE.getModuleManager().get(HitFix.class);
    if (mod != null && mod.noMissDelay()) this.missTime = 0;
  }
}
