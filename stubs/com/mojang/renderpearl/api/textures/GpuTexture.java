// Stand-in for Minecraft's GPU layer (not the real game): a texture's description (no GPU memory).
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

public class GpuTexture {
    private final String label;
    private final GpuFormat format;
    private final int width;
    private final int height;
    private final int mipLevels;

    public GpuTexture(String label, GpuFormat format, int width, int height, int mipLevels) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
        this.mipLevels = mipLevels;
    }

    public String getLabel() {
        return label;
    }

    public GpuFormat getFormat() {
        return format;
    }

    /** Width of the given mip level. */
    public int getWidth(int mipLevel) {
        return width >> mipLevel;
    }

    public int getHeight(int mipLevel) {
        return height >> mipLevel;
    }

    public int getMipLevels() {
        return mipLevels;
    }
}
