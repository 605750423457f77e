// Stand-in for Minecraft (not the real game): the state of one rendered frame.
package net.minecraft.client.renderer.state;

public class GameRenderState {
    public LevelRenderState levelRenderState = new LevelRenderState();
    public boolean shouldRenderLevel;
    public OptionsRenderState optionsRenderState = new OptionsRenderState();
}
