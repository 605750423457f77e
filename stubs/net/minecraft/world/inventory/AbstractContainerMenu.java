// Stand-in for Minecraft (not the real game): an open container, with the stack on the cursor.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    /**
     * Always EMPTY here: no setCarried exists.
     */
    private ItemStack carried = ItemStack.EMPTY;

    /** The stack held on the cursor, EMPTY when none. */
    public ItemStack getCarried() {
        return carried;
    }

}
