/*
 * Prepends a social badge to each tab list name, working on the name vanilla has already built.
 */
package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.Client;
import com.welsaro.g.PlayerIds;
import com.welsaro.g.ChatBadges;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prefixes tab list names with the player's social badge, if there is one.
 * No badge: the vanilla name is left untouched.
 */
@Mixin(PlayerTabOverlay.class)
public abstract class PlayerTabOverlayMixin {

  /**
   * Runs at RETURN, so team formatting and any custom display name are already in the returned
   * component.
   */
  @Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
  private void welsaro$badge(PlayerInfo playerInfo, CallbackInfoReturnable<Component> cir) {
    // Returns early when the client isn't ready or vanilla gave no name, so a badge is never shown
    // alone.
    if (!Client.INSTANCE.isInitialized() || playerInfo == null || cir.getReturnValue() == null) return;
    UUID uuid = playerInfo.getProfile().id();
    var mc = Minecraft.getInstance();
    // Local is decided by UUID against mc.player; with no player loaded, every entry counts as
    // remote.
    var isLocal = mc.player != null && uuid != null && uuid.equals(mc.player.getUUID());
    var label = Client.INSTANCE.getSocialManager()
        .badgeFor(PlayerIds.forPlayer(uuid, isLocal));
    // The badge comes first and the vanilla name is appended after it, keeping its own styling.
    if (label != null) cir.setReturnValue(ChatBadges.prefix(label).append(cir.getReturnValue()));
  }
}
