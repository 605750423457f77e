// Stand-in for Minecraft (not the real game): float maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180.0f;
    public static final float SQRT_OF_TWO = (float) Math.sqrt(2.0);

    public static float sin(float value) {
        // Exact in this stub; Minecraft's sin and cos read a precomputed table, so game values
        // differ slightly.
        return (float) Math.sin(value);
    }

    public static float cos(float value) {
        return (float) Math.cos(value);
    }
}
