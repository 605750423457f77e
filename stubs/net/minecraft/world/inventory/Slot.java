// Stand-in for Minecraft (not the real game): one slot of a container screen.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    /**
     * Stored here; Minecraft's slot reads its container.
     */
    private ItemStack item = ItemStack.EMPTY;

    public boolean hasItem() {
        return !item.isEmpty();
    }

    public ItemStack getItem() {
        return item;
    }

    public void set(ItemStack item) {
        this.item = item == null ? ItemStack.EMPTY : item;
    }
}
