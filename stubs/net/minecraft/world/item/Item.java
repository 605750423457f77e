// Stand-in for Minecraft (not the real game): an item type.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class Item {
    private final Holder.Reference<Item> builtInRegistryHolder = new Holder.Reference<>(this);

    public Holder.Reference<Item> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }
}
