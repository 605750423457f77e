// Stand-in for Minecraft (not the real game): the item types the project names.
package net.minecraft.world.item;

/** Their components are not bound (there is no registry bootstrap here). */
public final class Items {
    private Items() {
    }

    public static final Item DIAMOND_HELMET = new Item();
    public static final Item DIAMOND_CHESTPLATE = new Item();
    public static final Item DIAMOND_LEGGINGS = new Item();
    public static final Item DIAMOND_BOOTS = new Item();
    public static final Item DIAMOND_SWORD = new Item();
}
