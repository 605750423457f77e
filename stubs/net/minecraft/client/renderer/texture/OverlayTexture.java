// Stand-in for Minecraft (not the real game): the hurt/flash overlay coordinates.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    private OverlayTexture() {
    }

    /** u 0, v 10: no red hurt tint and no white flash. */
    public static final int NO_OVERLAY = 10 << 16;
}
