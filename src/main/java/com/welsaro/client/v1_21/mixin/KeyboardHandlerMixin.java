package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.KeyEvent;
import com.welsaro.g.Client;
import com.welsaro.g.NativeKeys;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keyboard presses become {@link KeyEvent} events, as mouse buttons do in
 * {@link MouseHandlerMixin}, so keyboard-bound module keys fire.
 */
@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerMixin {

  @Inject(method = "keyPress", at = @At("HEAD"))
  private void welsaro$onKey(long window, int action, net.minecraft.client.input.KeyEvent event,
      CallbackInfo ci) {
    // 1 = press; releases and repeats post nothing.
    if (action != 1) return;
    // The game's SDL scancode becomes the mod's GLFW-style code; a scancode with none posts nothing.
    int key = NativeKeys.fromNativeKey(event.key());
    if (key == -1) return;
    Client.post(new KeyEvent(key, Minecraft.getInstance().gui.screen() != null));
  }
}
