// Stand-in for Minecraft (not the real game): holds the frame's render state and the menu panorama.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public class GameRenderer {
    private final GameRenderState gameRenderState = new GameRenderState();
    private final PanoramaRenderer panorama = new PanoramaRenderer();
    private final Camera mainCamera = new Camera();

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public PanoramaRenderer panorama() {
        return panorama;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** The options' field of view for the world, a fixed 70 for the held item; the stand-in has no fov effects. */
    public float getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return useFovSetting ? Minecraft.getInstance().options.fov().get() : 70.0F;
    }

    /** Tilts the view while the camera's entity is hurt (hurtTime counts down from 10). */
    private void bobHurt(PoseStack poseStack, float partialTick) {
        if (!(Minecraft.getInstance().getCameraEntity() instanceof LivingEntity living)) return;
        float hurt = living.hurtTime - partialTick;
        if (hurt < 0.0F) return;
        // This divides by a fixed 10 and tilts only about Z, while the game divides by the
        // entity's hurt duration, turns the tilt toward the hurt direction and scales it by the
        // damage tilt option.
        hurt /= 10.0F;
        float shake = Mth.sin(hurt * hurt * hurt * hurt * Mth.PI);
        poseStack.rotate(new Quaternionf().rotationZ(-shake * 14.0F * Mth.DEG_TO_RAD));
    }
}
