// Stand-in for Minecraft (not the real game): the render system, with a device that keeps no GPU memory.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.function.Supplier;

public final class RenderSystem {
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();
    private static final GpuDevice DEVICE = new Device();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }

    /** Creates texture descriptions and checks uploads against them, as a real device would. */
    private static final class Device implements GpuDevice {
        @Override
        public GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height,
                                        int depthOrLayers, int mipLevels) {
            if (width <= 0 || height <= 0 || mipLevels <= 0) {
                throw new IllegalArgumentException("Bad texture size " + width + "x" + height + ", " + mipLevels + " levels");
            }
            // usage and depthOrLayers are ignored. The description keeps only the label, format,
            // size and mip count.
            return new GpuTexture(label.get(), format, width, height, mipLevels);
        }

        @Override
        public GpuTextureView createTextureView(GpuTexture texture) {
            return new GpuTextureView(texture);
        }

        @Override
        public CommandEncoder createCommandEncoder() {
            return new CommandEncoder() {
                @Override
                public void writeToTexture(GpuTexture texture, NativeImage image, int mipLevel, int depthOrLayer,
                                           int x, int y) {
                    // Only checks that the image fits the chosen mip level. No pixels are copied
                    // anywhere, and submit does nothing, unlike a real device upload.
                    if (mipLevel < 0 || mipLevel >= texture.getMipLevels()
                            || x + image.getWidth() > texture.getWidth(mipLevel)
                            || y + image.getHeight() > texture.getHeight(mipLevel)) {
                        throw new IllegalArgumentException("Image does not fit mip level " + mipLevel + " of "
                                + texture.getLabel());
                    }
                }

                @Override
                public void submit() {
                }
            };
        }
    }
}
