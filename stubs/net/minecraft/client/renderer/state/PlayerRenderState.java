// Stand-in for Minecraft (not the real game): screen effects of the local player in a frame.
package net.minecraft.client.renderer.state;

public class PlayerRenderState {
    public float portalEffectIntensity;
    public float nauseaEffectIntensity;
    public float spinningEffectAngle;
}
