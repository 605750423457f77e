// Stand-in for Minecraft (not the real game): render state of a player; implements id as the project's mixin adds it.
package net.minecraft.client.renderer.entity.state;

import com.welsaro.g.AvatarRenderStateExtension;

import java.util.UUID;

import net.minecraft.core.ClientAsset;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Keeps only a few fields, while Minecraft's avatar render state also tracks skin layer
 * visibility, cape movement and shoulder parrots.
 */
public class AvatarRenderState extends LivingEntityRenderState implements AvatarRenderStateExtension {
    private static final ClientAsset.ResourceTexture STEVE = new ClientAsset.ResourceTexture(
            Identifier.withDefaultNamespace("entity/player/wide/steve"),
            Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png"));

    public PlayerSkin skin = new PlayerSkin(STEVE, null, null, PlayerModelType.WIDE, true);
    public boolean isInvisible;
    public Component nameTag;
    public float ageInTicks;
    public boolean isCrouching;

    private UUID welsaro$playerId;
    private boolean welsaro$local;
    private boolean welsaro$onGround;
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
