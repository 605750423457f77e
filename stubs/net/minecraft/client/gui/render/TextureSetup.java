// Stand-in for Minecraft (not the real game): the texture and sampler a GUI element draws with.
package net.minecraft.client.gui.render;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public record TextureSetup(GpuTextureView texture, GpuSampler sampler) {
    public static TextureSetup singleTexture(GpuTextureView view, GpuSampler sampler) {
        return new TextureSetup(view, sampler);
    }

    /** For untextured elements. */
    public static TextureSetup noTexture() {
        return new TextureSetup(null, null);
    }
}
