package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.Client;
import com.welsaro.g.TimeChanger;
import com.welsaro.g.DaylightClockMarker;

import net.minecraft.client.ClientClockManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides the clock's total ticks when {@link TimeChanger} is enabled.
 * {@link DaylightClockMarker} marks which clock instance is the daylight clock.
 */
@Mixin(ClientClockManager.ClientClockInstance.class)
public abstract class LevelMixin implements DaylightClockMarker {

  /**
   * False by default, so only instances flagged through welsaro$setDaylightClock are overridden.
   */
  @Unique private boolean welsaro$daylight;

  @Override
  public void welsaro$setDaylightClock(boolean daylight) {
    this.welsaro$daylight = daylight;
  }

  /**
   * The hook runs at RETURN, so the module receives vanilla's computed total and may replace it.
   */
  @Inject(method = "totalTicks", at = @At("RETURN"), cancellable = true)
  private void welsaro$timeChanger(CallbackInfoReturnable<Long> ci) {
    // The flag is checked first, so other clocks never touch the module manager.
    if (!welsaro$daylight || !Client.INSTANCE.isInitialized()) return;
    var mod = Client.INSTANCE.getModuleManager().get(TimeChanger.class);
    if (mod != null && mod.isEnabled()) {
      // getReturnValueJ hands over the primitive long.
      ci.setReturnValue(mod.overrideTime(ci.getReturnValueJ()));
    }
  }
}
