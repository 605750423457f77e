package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.Screenshots;
import com.welsaro.g.Client;

import java.io.File;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/**
 * A saved screenshot goes to {@link Screenshots#onSaved}, which opens the screenshot toast.
 */
@Mixin(Screenshot.class)
public abstract class ScreenshotMixin {

  /** After the first callback, the one that reports a successful save. */
  @Inject(method = "grab(Ljava/io/File;Ljava/lang/String;Ljava/util/function/Consumer;)V",
      at = @At(value = "INVOKE", target = "Ljava/util/function/Consumer;accept(Ljava/lang/Object;)V",
          ordinal = 0, shift = At.Shift.AFTER),
      locals = LocalCapture.CAPTURE_FAILHARD)
  private static void welsaro$onSaved(File gameDirectory, String filename,
      Consumer<Component> messageConsumer, CallbackInfo ci, File dir, File file) {
    if (!Client.INSTANCE.isInitialized()) return;
    // The toast is a screen, so it opens on the game thread.
    Minecraft.getInstance().execute(() -> Screenshots.onSaved(file.getAbsolutePath(), file.getName()));
  }
}
