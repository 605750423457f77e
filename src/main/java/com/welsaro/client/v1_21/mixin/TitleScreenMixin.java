package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.MainMenuScreen;
import com.welsaro.g.MinecraftPlatform;
import com.welsaro.g.ScreenHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While {@link MinecraftPlatform#replaceTitleScreen} is true, the title screen gives way to
 * {@link MainMenuScreen}, hosted in {@link ScreenHost} as {@code MinecraftPlatform.openScreen} does.
 */
@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin {

  @Inject(method = "init", at = @At("HEAD"), cancellable = true)
  private void welsaro$mainMenu(CallbackInfo ci) {
    if (!MinecraftPlatform.replaceTitleScreen) return;
    ci.cancel();
    // No return screen: closing it shows the title screen, so the main menu again.
    Minecraft.getInstance().gui.setScreen(new ScreenHost(new MainMenuScreen(), null));
  }
}
