// Stand-in for Minecraft (not the real game): the items stored inside a container item.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** Slot i holds items.get(i). */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        return new ItemContainerContents(List.copyOf(items));
    }

    /** Fills every slot of the list: stored items by index, EMPTY after them. */
    public void copyInto(NonNullList<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) {
            // Stores the held stacks themselves, where Minecraft puts a copy of each.
            list.set(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
        }
    }
}
