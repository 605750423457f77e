/*
 * Turns a registry item into an ItemStack that works whether or not the item's default components
 * are bound yet. MinecraftPlatform.previewItems uses it to build its sample armour and sword with
 * the durability it passes in.
 */
package com.welsaro.g;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Builds a vanilla {@link ItemStack}. The item is bound directly when it
 * already carries its components; otherwise a {@link DataComponentMap} with
 * the item's model, name, and durability is supplied through {@code Holder.direct}.
 */
public final class ItemStacks {
    /**
     * Static helper only; the class is never instantiated.
     */
    private ItemStacks() {
    }

    /**
     * Creates a stack of {@code item}. When the item's components are not bound,
     * the model, name, stack size and {@code maxDamage} durability are set explicitly.
     */
    public static ItemStack create(Item item, String name, int maxDamage) {
        Holder.Reference<Item> holder = item.builtInRegistryHolder();
        // When the registry already supplies components, the name and maxDamage arguments are
        // ignored.
        if (holder.areComponentsBound()) {
            return new ItemStack(holder);
        }
        // The name serves as both model id and translation key: "elytra" gives minecraft:elytra
        // and item.minecraft.elytra. Stack size 1 and damage 0 give a single, undamaged stack.
        DataComponentMap components = DataComponentMap.builder()
                .set(DataComponents.ITEM_MODEL, Identifier.withDefaultNamespace(name))
                .set(DataComponents.ITEM_NAME, Component.translatable("item.minecraft." + name))
                .set(DataComponents.MAX_STACK_SIZE, 1)
                .set(DataComponents.MAX_DAMAGE, maxDamage)
                .set(DataComponents.DAMAGE, 0)
                .build();
        // Holder.direct pairs the item with this map in place of its registry reference, so the
        // stack is built on the supplied components.
        return new ItemStack(Holder.direct(item, components));
    }
}
