// Stand-in for Minecraft (not the real game): renderer of players and other avatars.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer extends LivingEntityRenderer<Avatar, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(EntityRendererProvider.Context context, PlayerModel model) {
        super(context, model);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    /** Visible avatars show their name. */
    public boolean shouldShowName(Avatar entity, double distance) {
        // distance is ignored here, while the game also hides names beyond a range, for the camera
        // entity and by team setting.
        return !entity.isInvisible();
    }

    @Override
    public void extractRenderState(Avatar entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.isInvisible = entity.isInvisible();
        state.nameTag = entity.getName();
    }
}
