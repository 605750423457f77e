// Stand-in for Minecraft's GPU layer (not the real game): texture pixel formats.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM
}
