package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.Client;
import com.welsaro.g.WeatherChanger;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The client weather override ({@link WeatherChanger}) for rain and thunder levels.
 * ClientLevel only: other levels keep their real weather.
 *
 * <p>{@code require = 0}: a missed target makes the injection a no-op
 * instead of failing the mixin config.
 */
@Mixin(Level.class)
public abstract class WeatherMixin {

  @Inject(method = "getRainLevel", at = @At("RETURN"), cancellable = true, require = 0)
  private void welsaro$weatherRain(float partialTick, CallbackInfoReturnable<Float> cir) {
    // The cast to Object lets the mixin test its target type. Levels other than ClientLevel keep
    // the real weather.
    if ((Object) this instanceof ClientLevel && Client.INSTANCE.isInitialized()) {
      var mod = Client.INSTANCE.getModuleManager().get(WeatherChanger.class);
      if (mod != null && mod.isEnabled()) {
        // The module receives vanilla's rain level and returns the value to use.
        cir.setReturnValue(mod.overrideRain(cir.getReturnValueF()));
      }
    }
  }

  @Inject(method = "getThunderLevel", at = @At("RETURN"), cancellable = true, require = 0)
  private void welsaro$weatherThunder(float partialTick, CallbackInfoReturnable<Float> cir) {
    // Same guard as for rain, so only the client level's thunder is overridden.
    if ((Object) this instanceof ClientLevel && Client.INSTANCE.isInitialized()) {
      var mod = Client.INSTANCE.getModuleManager().get(WeatherChanger.class);
      if (mod != null && mod.isEnabled()) {
        // The module receives vanilla's thunder level and returns the value to use.
        cir.setReturnValue(mod.overrideThunder(cir.getReturnValueF()));
      }
    }
  }
}
