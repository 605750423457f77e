// Stand-in for Minecraft (not the real game): base of the inventory/container screens.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T> extends Screen {
    /** The slot under the mouse, or null. */
    protected Slot hoveredSlot;

    /**
     * The game's constructor also takes the menu and inventory.
     */
    protected AbstractContainerScreen(Component title) {
        super(title);
    }

    /** The hovered item's tooltip; the stand-in draws none. */
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    }
}
