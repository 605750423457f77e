// Stand-in for Minecraft's GPU layer (not the real game): how a texture is sampled.
package com.mojang.renderpearl.api.textures;

public class GpuSampler {
    private final FilterMode filter;

    public GpuSampler(FilterMode filter, boolean useMipmaps) {
        this.filter = filter;
    }
}
