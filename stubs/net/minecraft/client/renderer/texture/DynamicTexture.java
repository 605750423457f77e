// Stand-in for Minecraft (not the real game): a texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.function.Supplier;

/** Keeps its image (it owns it) and uploads it to the device once. */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.pixels = image;
        GpuDevice device = RenderSystem.getDevice();
        this.texture = device.createTexture(label, 5, GpuFormat.RGBA8_UNORM, image.getWidth(), image.getHeight(), 1, 1);
        this.textureView = device.createTextureView(texture);
        this.sampler = RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST);
        device.createCommandEncoder().writeToTexture(texture, image, 0, 0, 0, 0);
    }

    /** The image, null once closed. */
    public NativeImage getPixels() {
        return pixels;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        super.close();
    }
}
