// Stand-in for Minecraft (not the real game): frame timing handed to HUD elements.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** How far the frame is between two game ticks, 0 to 1. */
    float getGameTimeDeltaPartialTick(boolean ignoreFreeze);
}
