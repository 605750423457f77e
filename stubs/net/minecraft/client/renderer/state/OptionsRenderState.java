// Stand-in for Minecraft (not the real game): the options a frame was drawn with.
package net.minecraft.client.renderer.state;

public class OptionsRenderState {
    public double damageTiltStrength = 1.0;
    public boolean bobView = true;
    public float screenEffectScale = 1.0f;
}
