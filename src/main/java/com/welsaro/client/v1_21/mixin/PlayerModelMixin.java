package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.BentLimbRenderer;
import com.welsaro.g.BodyPose;
import com.welsaro.g.Client;
import com.welsaro.g.AvatarRenderStateExtension;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rotates the player model while an emote is playing: the vanilla pose is
 * read into an {@link BodyPose}, the emote manager applies the emote to it, and the
 * result is written back. The player is identified through the render state
 * ({@link AvatarRenderStateExtension}).
 */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {

  @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V",
      at = @At("HEAD"))
  private void welsaro$showLimbs(AvatarRenderState state, CallbackInfo ci) {
    // The HEAD hook makes all four limbs visible again. A limb hidden at TAIL would otherwise stay
    // hidden on later renders with this model.
    var self = (PlayerModel) (Object) this;
    self.rightArm.visible = true;
    self.leftArm.visible = true;
    self.rightLeg.visible = true;
    self.leftLeg.visible = true;
  }

  @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V",
      at = @At("TAIL"))
  private void welsaro$applyEmote(AvatarRenderState state, CallbackInfo ci) {
    if (!Client.INSTANCE.isInitialized()) return;
    // The render state is read through AvatarRenderStateExtension for the player it belongs to.
    var player = (AvatarRenderStateExtension) state;
    // Without a player id there is no emote to look up.
    if (player.welsaro$getPlayerId() == null) return;

    var mc = Minecraft.getInstance();
    // the local player in first person without a screen open is left alone
    if (player.welsaro$isLocal()
        && mc.options.getCameraType() == CameraType.FIRST_PERSON
        && mc.gui.screen() == null) {
      return;
    }

    var self = (PlayerModel) (Object) this;
    // The vanilla rotations are copied, so the emote works from the pose vanilla just set up.
    var pose = new BodyPose();
    read(self.head, pose.head);
    read(self.body, pose.body);
    read(self.rightArm, pose.rightArm);
    read(self.leftArm, pose.leftArm);
    read(self.rightLeg, pose.rightLeg);
    read(self.leftLeg, pose.leftLeg);

    // False means no emote applied; the model keeps its vanilla pose and visible limbs.
    if (!Client.INSTANCE.getEmoteManager().applyEmote(player.welsaro$getPlayerId(), pose)) return;

    write(pose.head, self.head);
    write(pose.body, self.body);
    write(pose.rightArm, self.rightArm);
    write(pose.leftArm, self.leftArm);
    write(pose.rightLeg, self.rightLeg);
    write(pose.leftLeg, self.leftLeg);

    // limbs flagged as bent for this player are hidden
    ModelPart[] limbs = {self.rightArm, self.leftArm, self.rightLeg, self.leftLeg};
    // The index order is right arm, left arm, right leg, left leg, which is the index passed to
    // BentLimbRenderer.isBent.
    for (int i = 0; i < limbs.length; i++) {
      if (BentLimbRenderer.isBent(player.welsaro$getPlayerId(), i)) limbs[i].visible = false;
    }
  }

  /**
   * Only rotations are copied; part positions are left as they are.
   */
  private static void read(ModelPart part, BodyPose.Part out) {
    out.set(part.xRot, part.yRot, part.zRot);
  }

  private static void write(BodyPose.Part in, ModelPart part) {
    part.xRot = in.x;
    part.yRot = in.y;
    part.zRot = in.z;
  }
}
