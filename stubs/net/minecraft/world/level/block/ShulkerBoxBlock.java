// Stand-in for Minecraft (not the real game): a shulker box block, dyed or plain.
package net.minecraft.world.level.block;

import net.minecraft.world.item.DyeColor;

public class ShulkerBoxBlock extends Block {
    private final DyeColor color;

    public ShulkerBoxBlock(DyeColor color) {
        this.color = color;
    }

    /** Null for the undyed box. */
    public DyeColor getColor() {
        return color;
    }
}
