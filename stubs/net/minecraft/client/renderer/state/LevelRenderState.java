// Stand-in for Minecraft (not the real game): the level part of a frame's state.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.CameraRenderState;

public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
    public PlayerRenderState playerRenderState = new PlayerRenderState();
}
