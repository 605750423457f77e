package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.DaylightClockMarker;

import net.minecraft.client.ClientClockManager;
import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Flags the new level's daylight clock through {@link DaylightClockMarker}, so {@link LevelMixin} applies
 * Time Changer to it and to no other clock.
 */
@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {

  @Shadow public abstract ClientClockManager clockManager();

  @Inject(method = "<init>", at = @At("TAIL"))
  private void welsaro$daylightClock(CallbackInfo ci) {
    ((DaylightClockMarker) clockManager().defaultClock()).welsaro$setDaylightClock(true);
  }
}
