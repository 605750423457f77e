// Stand-in for Minecraft's GPU layer (not the real game): a view of a texture for sampling.
package com.mojang.renderpearl.api.textures;

public class GpuTextureView {
    private final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return texture;
    }
}
