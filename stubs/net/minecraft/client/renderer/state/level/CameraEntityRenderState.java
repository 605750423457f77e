// Stand-in for Minecraft (not the real game): the camera entity's state in a frame (hurt tilt, bobbing).
package net.minecraft.client.renderer.state.level;

public class CameraEntityRenderState {
    public boolean isLiving;
    public boolean isDeadOrDying;
    public boolean isPlayer;
    public float deathTime;
    public float hurtTime;
    public float hurtDuration;
    public float hurtDir;
    public float backwardsInterpolatedWalkDistance;
    public float bob;
}
