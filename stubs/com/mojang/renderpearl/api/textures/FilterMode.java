// Stand-in for Minecraft's GPU layer (not the real game): texture sampling filters.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
