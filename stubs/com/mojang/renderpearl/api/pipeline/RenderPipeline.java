// Stand-in for Minecraft's GPU layer (not the real game): a named render pipeline (no shaders here).
package com.mojang.renderpearl.api.pipeline;

public final class RenderPipeline {
    private final String location;

    public RenderPipeline(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location;
    }
}
