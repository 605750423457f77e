// Stand-in for Minecraft (not the real game): the level's ticks per second.
package net.minecraft.world;

public class TickRateManager {
    /**
     * Always 20 in this stub; Minecraft's can be changed by setTickRate.
     */
    private float tickrate = 20.0f;

    public float tickrate() {
        return tickrate;
    }

}
