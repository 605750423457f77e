/*
 * Draws per-player extras over the player model each frame: emote-bent limbs first, then model
 * cosmetics from the player's loadout. Both paths record geometry into a QuadRecorder over the
 * parent PlayerModel, group the quads by texture and submit each group as translucent custom
 * geometry, with cosmetic glow quads in a separate lightning pass. submit wraps all of it in a
 * FrameProfiler timing section. The static whiteRegistered flag makes the fallback white texture
 * be created lazily, once for the run.
 */
package com.welsaro.g;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Cosmetics layer. Submits bent emote limbs and model cosmetics, built on
 * the layer's own {@link PlayerModel}.
 */
public final class CosmeticsLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private static final Identifier WHITE = Identifier.fromNamespaceAndPath("welsaro", "dynamic/white");
    /**
     * The white texture is registered once, on first need, rather than every frame.
     */
    private static boolean whiteRegistered;

    public CosmeticsLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    private static void ensureWhiteTexture() {
        if (whiteRegistered) {
            return;
        }
        // One pixel is enough, since every UV samples the same colour.
        NativeImage image = new NativeImage(1, 1, false);
        // Opaque white, so untextured quads show only their vertex colour.
        image.setPixel(0, 0, 0xFFFFFFFF);
        Minecraft.getInstance().getTextureManager()
                .register(WHITE, new DynamicTexture(() -> "welsaro:white", image));
        // Set only after register returns, so if creation throws, the next untextured quad tries
        // again.
        whiteRegistered = true;
    }

    /**
     * yRot and xRot are unused; everything runs through submitCosmetics.
     */
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
                       AvatarRenderState state, float yRot, float xRot) {
        // The finally block closes the COSMETICS timing section even when rendering throws.
        long token = FrameProfiler.start();
        try {
            submitCosmetics(poseStack, collector, packedLight, state);
        } finally {
            FrameProfiler.end(FrameProfiler.Section.COSMETICS, token);
        }
    }

    /**
     * Re-renders the limbs bent by the active emote, textured with the
     * player's skin.
     */
    private void submitBentLimbs(PoseStack poseStack, SubmitNodeCollector collector,
                                 int packedLight, AvatarRenderState state, UUID uuid) {
        // Returns before building a recorder unless EmoteManager reports bends for this player.
        if (!Client.INSTANCE.getEmoteManager().hasBends(uuid)) {
            return;
        }
        // A recorder of its own, so limb quads never merge with cosmetic quads recorded later.
        QuadRecorder model = new QuadRecorder((PlayerModel) getParentModel());
        Identifier skin = state.skin.body().texturePath();
        // Slim arms are detected from the model value's string form containing "slim".
        boolean slim = String.valueOf(state.skin.model()).toLowerCase(Locale.ROOT).contains("slim");
        // The skin goes in as a 64 by 64 texture, the standard player skin size.
        BentLimbRenderer.render(model, uuid,
                new MinecraftPlatform.ModernTexture(skin, 64, 64), slim);
        // solid() groups quads by texture, and each group becomes one submission with its own
        // render type.
        for (Map.Entry<Identifier, QuadRecorder.Quads> entry : model.solid().entrySet()) {
            // Untextured limb quads are skipped, unlike cosmetics, which fall back to WHITE.
            if (entry.getKey() == null) {
                continue;
            }
            QuadRecorder.Quads quads = entry.getValue();
            // The lambda captures quads and packedLight; the collector calls it with the pose and
            // a vertex consumer.
            collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(entry.getKey()),
                    (pose, c) -> QuadRecorder.emitSolid(quads, pose, c, packedLight));
        }
    }

    private void submitCosmetics(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
                                 AvatarRenderState state) {
        CosmeticManager cosmeticManager = Client.INSTANCE.getCosmeticManager();
        // Precondition: the render state implements AvatarRenderStateExtension, otherwise this
        // cast throws ClassCastException.
        AvatarRenderStateExtension access = (AvatarRenderStateExtension) state;
        UUID playerId = access.welsaro$getPlayerId();
        // Invisible players and states without a player ID get neither emote limbs nor cosmetics.
        if (playerId == null || state.isInvisible) {
            return;
        }

        // Emote limbs are drawn before the shouldRender check, so they still appear when cosmetics
        // are hidden.
        submitBentLimbs(poseStack, collector, packedLight, state, playerId);

        // A null manager is checked only here, after the limbs, which don't need it; shouldRender
        // is told whether this is the local player.
        if (cosmeticManager == null || !cosmeticManager.shouldRender(access.welsaro$isLocal())) {
            return;
        }
        // No loadout for this player means nothing more to draw; the bent limbs above are already
        // submitted.
        PlayerCosmetics playerCosmetics = cosmeticManager.get(playerId);
        if (playerCosmetics == null) {
            return;
        }

        // Built fresh every frame from the current render state.
        CosmeticContext context = new CosmeticContext();
        context.ageInTicks = state.ageInTicks;
        context.onGround = access.welsaro$onGround();
        context.sneaking = state.isCrouching;
        context.wearingHelmet = access.welsaro$wearingHelmet();

        // One recorder for all cosmetics, so quads from different cosmetics that share a texture
        // go out in a single submission.
        QuadRecorder model = new QuadRecorder((PlayerModel) getParentModel());
        for (Cosmetic cosmetic : playerCosmetics.getAll()) {
            // Only model cosmetics are drawn by this layer.
            if (!cosmetic.getType().isModel()) {
                continue;
            }
            // push and pop keep one cosmetic's transforms from leaking into the next.
            model.push();
            // The base render draws nothing, so a model cosmetic that doesn't override it adds no
            // quads.
            cosmetic.render(model, context);
            model.pop();
        }

        for (Map.Entry<Identifier, QuadRecorder.Quads> entry : model.solid().entrySet()) {
            Identifier texture = entry.getKey();
            if (texture == null) {
                // Quads without a texture are drawn with the 1x1 white texture.
                ensureWhiteTexture();
                texture = WHITE;
            }
            QuadRecorder.Quads quads = entry.getValue();
            collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(texture),
                    (pose, c) -> QuadRecorder.emitSolid(quads, pose, c, packedLight));
        }
        // Empty glow is skipped so that no lightning pass is submitted.
        if (!model.glow().isEmpty()) {
            // glow quads go in one untextured, unlit pass
            QuadRecorder.Quads glow = model.glow();
            collector.submitCustomGeometry(poseStack, RenderTypes.lightning(),
                    (pose, c) -> QuadRecorder.emitGlow(glow, pose, c));
        }
    }
}
