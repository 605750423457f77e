package com.welsaro.client.v1_21.mixin;

import net.minecraft.client.OptionInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Direct write of {@link OptionInstance}'s private value, bypassing its setter. */
@Mixin(OptionInstance.class)
public interface OptionInstanceAccessor<T> {
  /**
   * Whatever the setter would check or trigger is skipped on this write.
   */
  @Accessor("value")
  void welsaro$setValue(T value);
}
