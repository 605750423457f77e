package com.welsaro.client.v1_21.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Setter for {@code Minecraft.user}, which is final, hence {@code @Mutable}. */
@Mixin(Minecraft.class)
public interface MinecraftAccessor {
  @Mutable
  @Accessor("user")
  void welsaro$setUser(User value);
}
