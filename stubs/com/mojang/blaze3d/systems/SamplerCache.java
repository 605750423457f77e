// Stand-in for Minecraft (not the real game): one shared sampler per filter and mipmap choice.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SamplerCache {
    private final Map<String, GpuSampler> repeat = new ConcurrentHashMap<>();

    public GpuSampler getRepeat(FilterMode filter) {
        return getRepeat(filter, false);
    }

    public GpuSampler getRepeat(FilterMode filter, boolean mipmaps) {
        return repeat.computeIfAbsent(filter + "/" + mipmaps, k -> new GpuSampler(filter, mipmaps));
    }
}
