package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.KeyEvent;
import com.welsaro.g.MouseEvent;
import com.welsaro.g.KeyCodes;
import com.welsaro.g.Client;
import com.welsaro.g.NativeKeys;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mouse button presses become {@link MouseEvent} presses and {@link KeyEvent} events.
 *
 * <p>{@code MouseHandler} fires for GUIs too, so presses while a screen is open
 * are dropped: they belong to the screen, not to a module hotkey.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

  @Inject(method = "onButton", at = @At("HEAD"))
  private void welsaro$onButton(long window, MouseButtonInfo buttonInfo, int action, CallbackInfo ci) {
    // 1 = press
    if (action != 1) return;
    // Releases have already returned above; only presses with no screen open go on from here.
    if (Minecraft.getInstance().gui.screen() != null) return;
    // The native button number is translated before either event is built.
    var button = NativeKeys.fromNativeMouse(buttonInfo.button());
    // Every press posts both events, in this order.
    Client.post(new MouseEvent(button));
    Client.post(new KeyEvent(KeyCodes.mouse(button), false));
  }
}
