// Stand-in for Minecraft's GPU layer (not the real game): records texture uploads.
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.textures.GpuTexture;

public interface CommandEncoder {
    void writeToTexture(GpuTexture texture, NativeImage image, int mipLevel, int depthOrLayer, int x, int y);

    void submit();
}
