// Stand-in for Minecraft (not the real game): the player model's parts and head pose.
package net.minecraft.client.model.player;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public class PlayerModel extends Model<AvatarRenderState> {
    public final ModelPart head;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    /** root is a baked player layer (EntityModelSet.bakeLayer). */
    public PlayerModel(ModelPart root) {
        super(root, RenderTypes::entityTranslucent);
        head = root.getChild("head");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /** Limbs stand straight; the head turns by the state's look angles (degrees). Limb swing is not simulated. */
    public void setupAnim(AvatarRenderState state) {
        for (ModelPart part : new ModelPart[] {body, rightArm, leftArm, rightLeg, leftLeg}) {
            part.xRot = 0f;
            part.yRot = 0f;
            part.zRot = 0f;
        }
        head.yRot = state.yRot * ((float) Math.PI / 180f);
        head.xRot = state.xRot * ((float) Math.PI / 180f);
        head.zRot = 0f;
    }
}
