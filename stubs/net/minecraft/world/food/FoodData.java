// Stand-in for Minecraft (not the real game): a player's saturation.
package net.minecraft.world.food;

/**
 * No food level.
 */
public class FoodData {
    private float saturationLevel = 5.0f;

    public float getSaturationLevel() {
        return saturationLevel;
    }

}
