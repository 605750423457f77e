/*
 * Extends the player renderer in two places. The first forces shouldShowName to true for the local
 * player when the Nametags own-nametag option is on, the view is not first person and vanilla said
 * no. The second runs at the tail of extractRenderState. It copies player data into the state's
 * extension fields, then may swap the skin body for a local override and the cape and elytra for
 * an equipped Cape's textures. Finally, it can prefix a social badge to the name tag.
 */
package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.Client;
import com.welsaro.g.Nametags;
import com.welsaro.g.PlayerIds;
import com.welsaro.g.ChatBadges;
import com.welsaro.g.MinecraftPlatform;
import com.welsaro.g.AvatarRenderStateExtension;
import com.welsaro.g.CosmeticType;
import com.welsaro.g.Cape;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {

    /**
     * Injecting at RETURN means vanilla's answer is seen first. Only a false for the local player
     * can turn true, and never the reverse.
     */
    @Inject(method = "shouldShowName(Lnet/minecraft/world/entity/Avatar;D)Z", at = @At("RETURN"), cancellable = true)
    private void welsaro$ownNametag(Avatar entity, double distance, CallbackInfoReturnable<Boolean> ci) {
        Minecraft client = Minecraft.getInstance();
        if (ci.getReturnValue() || entity != client.player || !Client.INSTANCE.isInitialized()) {
            return;
        }
        Nametags module = Client.INSTANCE.getModuleManager().get(Nametags.class);
        // The nametag stays hidden if the module is missing or the option is off, in first person,
        // with the HUD hidden, or while the player is invisible.
        if (module == null || !module.showOwnNametag() || client.options.getCameraType().isFirstPerson() || client.gui.hud.isHidden() || entity.isInvisible()) {
            return;
        }
        ci.setReturnValue(true);
    }

    /**
     * Holds one ResourceTexture per Identifier. Each is created on first use and never removed.
     * computeIfAbsent on the ConcurrentHashMap creates each entry atomically per key.
     */
    private static final Map<Identifier, ClientAsset.ResourceTexture> welsaro$assets = new ConcurrentHashMap<>();

    private static ClientAsset.ResourceTexture welsaro$asset(Identifier id) {
        // The same id serves as both arguments of ResourceTexture.
        return welsaro$assets.computeIfAbsent(id, key -> new ClientAsset.ResourceTexture(key, key));
    }

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
    private void welsaro$extract(Avatar entity, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        AvatarRenderStateExtension access = (AvatarRenderStateExtension) state;
        // Cleared before the early return, so the id reads null whenever the rest of this method
        // is skipped.
        access.welsaro$setPlayerId(null);

        if (!Client.INSTANCE.isInitialized() || !(entity instanceof AbstractClientPlayer player)) {
            return;
        }

        boolean local = player == Minecraft.getInstance().player;
        // The id stored here and used for cosmetics and badges comes from PlayerIds.forPlayer, not
        // the raw UUID.
        UUID playerId = PlayerIds.forPlayer(player.getUUID(), local);
        access.welsaro$setPlayerId(playerId);
        access.welsaro$setLocal(local);
        access.welsaro$setOnGround(player.onGround());
        access.welsaro$setWearingHelmet(!player.getItemBySlot(EquipmentSlot.HEAD).isEmpty());

        // The body texture is swapped first, with the override's model, keeping cape, elytra and
        // secure. The cape step below then builds on it.
        if (local && Client.INSTANCE.getSkinManager().getLocalOverride() instanceof MinecraftPlatform.ModernTexture texture) {
            PlayerSkin skin = state.skin;
            // The override's own slim flag picks the model, rather than the player's original skin
            // model.
            PlayerModelType model = Client.INSTANCE.getSkinManager().isLocalOverrideSlim() ? PlayerModelType.SLIM : PlayerModelType.WIDE;
            state.skin = new PlayerSkin(welsaro$asset(texture.id()), skin.cape(), skin.elytra(), model, skin.secure());
        }

        // Skipped for invisible states. It applies only when the equipped CAPE cosmetic is a Cape
        // backed by a ModernTexture.
        if (!state.isInvisible && Client.INSTANCE.getCosmeticManager().getEquipped(playerId, local, CosmeticType.CAPE) instanceof Cape cape
            && cape.getTexture() instanceof MinecraftPlatform.ModernTexture capeTexture) {
            PlayerSkin skin = state.skin;
            ClientAsset.ResourceTexture capeAsset = welsaro$asset(capeTexture.id());
            // The elytra reuses the cape texture unless the Cape supplies its own ModernTexture
            // elytra.
            ClientAsset.ResourceTexture elytraAsset = capeAsset;
            if (cape.getElytraTexture() instanceof MinecraftPlatform.ModernTexture elytraTexture) {
                elytraAsset = welsaro$asset(elytraTexture.id());
            }
            // The body and model are read from state.skin after any override above, so a local
            // skin and a custom cape combine.
            state.skin = new PlayerSkin(skin.body(), capeAsset, elytraAsset, skin.model(), skin.secure());
        }

        String badge = Client.INSTANCE.getSocialManager().badgeFor(playerId);
        // A null badge or a missing name tag leaves the name unchanged.
        if (state.nameTag != null && badge != null) {
            state.nameTag = ChatBadges.prefix(badge).append(state.nameTag);
        }
    }
}
