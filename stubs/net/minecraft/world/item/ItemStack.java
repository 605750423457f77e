// Stand-in for Minecraft (not the real game): a stack of one item with its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

/** Components come from the holder; values set on the stack override them. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, DataComponentMap.EMPTY);

    private final Item item;
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Object> patch = new HashMap<>();

    public ItemStack(Holder<Item> item) {
        this(item.value(), item.components());
    }

    private ItemStack(Item item, DataComponentMap prototype) {
        this.item = item;
        this.prototype = prototype;
    }

    public boolean isEmpty() {
        return item == null;
    }

    /** The item, or null for EMPTY. */
    public Item getItem() {
        // Minecraft's empty stack gives the air item rather than null.
        return item;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        if (patch.containsKey(type)) {
            return (T) patch.get(type);
        }
        T value = prototype.get(type);
        return value != null ? value : fallback;
    }

    public Component getHoverName() {
        // Reads only the item name, ignoring any custom name as Minecraft uses.
        return getOrDefault(DataComponents.ITEM_NAME, Component.empty());
    }

    public boolean isDamageableItem() {
        // Skips Minecraft's check that the stack is not unbreakable.
        return getOrDefault(DataComponents.MAX_DAMAGE, null) != null && getOrDefault(DataComponents.DAMAGE, null) != null;
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    /** The damage, clamped to 0..getMaxDamage(). */
    public int getDamageValue() {
        return Math.max(0, Math.min(getMaxDamage(), getOrDefault(DataComponents.DAMAGE, 0)));
    }

    public void setDamageValue(int damage) {
        if (!isEmpty()) {
            // Not capped at the maximum as Minecraft does; only the getter clamps.
            patch.put(DataComponents.DAMAGE, Math.max(0, damage));
        }
    }
}
