/*
 * Adds four fields to AvatarRenderState: a player id, a local flag, an on-ground flag and a
 * head-slot flag. They are exposed through AvatarRenderStateExtension as plain getters and
 * setters. AvatarRendererMixin fills them at the end of each render-state extraction, so any code
 * holding only the state can read this player data.
 */
package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.AvatarRenderStateExtension;

import java.util.UUID;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Extra per-state fields, reached by casting an AvatarRenderState to AvatarRenderStateExtension.
 * Until set they are null and false.
 */
@Mixin(AvatarRenderState.class)
public abstract class AvatarRenderStateMixin implements AvatarRenderStateExtension {

    /**
     * Cleared to null at the start of every extraction and left null when the entity is not a
     * client player. When set, it holds the PlayerIds value, not the raw UUID.
     */
    @Unique
    private UUID welsaro$playerId;

    /**
     * True when the state was extracted for Minecraft.getInstance().player.
     */
    @Unique
    private boolean welsaro$local;

    @Unique
    private boolean welsaro$onGround;

    /**
     * True whenever the head slot holds any item, not only armor.
     */
    @Unique
    private boolean welsaro$wearingHelmet;

    @Override
    public UUID welsaro$getPlayerId() {
        return welsaro$playerId;
    }

    @Override
    public void welsaro$setPlayerId(UUID playerId) {
        this.welsaro$playerId = playerId;
    }

    @Override
    public boolean welsaro$isLocal() {
        return welsaro$local;
    }

    @Override
    public void welsaro$setLocal(boolean local) {
        this.welsaro$local = local;
    }

    @Override
    public boolean welsaro$onGround() {
        return welsaro$onGround;
    }

    @Override
    public void welsaro$setOnGround(boolean onGround) {
        this.welsaro$onGround = onGround;
    }

    @Override
    public boolean welsaro$wearingHelmet() {
        return welsaro$wearingHelmet;
    }

    @Override
    public void welsaro$setWearingHelmet(boolean wearingHelmet) {
        this.welsaro$wearingHelmet = wearingHelmet;
    }
}
