package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.Client;

import net.minecraft.client.ClientBrandRetriever;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The brand the game reports ({@code getClientModName}) is the client's, {@link Client#brand()}.
 */
@Mixin(ClientBrandRetriever.class)
public abstract class ClientBrandRetrieverMixin {

  @Inject(method = "getClientModName", at = @At("HEAD"), cancellable = true)
  private static void welsaro$brand(CallbackInfoReturnable<String> ci) {
    ci.setReturnValue(Client.brand());
  }
}
