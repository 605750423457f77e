// Stand-in for Minecraft (not the real game): holds the frame's render state and the menu panorama.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
    private final GameRenderState gameRenderState = new GameRenderState();
    private final PanoramaRenderer panorama = new PanoramaRenderer();

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public PanoramaRenderer panorama() {
        return panorama;
    }
}
