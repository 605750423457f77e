// Stand-in for Minecraft (not the real game): the camera's rotation, taken from the entity it follows.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Camera {
    private float yRot;
    private float xRot;
    private boolean detached;

    /** Follows the entity's view; a mirrored (front) view looks back at it. The stand-in has no position. */
    public void setup(Level level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.detached = detached;
        // Ignores partialTick; the game interpolates the entity's view rotation with it.
        if (mirrored) setRotation(entity.getYRot() + 180.0F, -entity.getXRot());
        else setRotation(entity.getYRot(), entity.getXRot());
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** True when the camera is away from the entity's eyes (third person). */
    public boolean isDetached() {
        return detached;
    }

}
