/*
 * Exposes the private key field of a KeyMapping, so callers can read its bound InputConstants.Key
 * directly.
 */
package com.welsaro.client.v1_21.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Raw key access for a {@link KeyMapping}. */
@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {
  @Accessor("key")
  InputConstants.Key welsaro$getKey();
}
