/*
 * Replaces a container screen's tooltip with a panel showing a shulker box's contents. This
 * happens only when the ShulkerPreview module is previewing, nothing is carried on the cursor, and
 * the hovered slot holds a shulker box item. The hook cancels the vanilla tooltip only after every
 * check passes. It copies the item's CONTAINER component into a 27-entry list and hands that to
 * draw. draw lays out the shulker box texture as tinted header, body and footer strips, then the
 * optional name, then each non-empty item.
 */
package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.Client;
import com.welsaro.g.ShulkerPreview;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.ShulkerBoxBlock;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin {

    /**
     * The grid is 9 columns by 3 rows at 18 pixels per slot, so the panel body is 54 pixels tall.
     */
    private static final int COLUMNS = 9;
    private static final int ROWS = 3;
    private static final int SLOT = 18;

    /**
     * The slot under the cursor. It is null when the cursor is over no slot.
     */
    @Shadow
    protected @Nullable Slot hoveredSlot;

    @Inject(method = "extractTooltip", at = @At("HEAD"), cancellable = true)
    private void welsaro$shulkerPreview(GuiGraphicsExtractor graphics, int mouseX, int mouseY, CallbackInfo ci) {
        if (!Client.INSTANCE.isInitialized() || hoveredSlot == null || !hoveredSlot.hasItem()) {
            return;
        }

        ShulkerPreview module = Client.INSTANCE.getModuleManager().get(ShulkerPreview.class);
        if (module == null || !module.isPreviewing()) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        // Any stack held on the cursor keeps the vanilla tooltip, as does a missing player.
        if (client.player == null || client.player.containerMenu.getCarried().isEmpty() == false) {
            return;
        }

        ItemStack stack = hoveredSlot.getItem();
        // Only block items whose block is a ShulkerBoxBlock pass; box later supplies the dye
        // color.
        if (!(stack.getItem() instanceof BlockItem blockItem) || !(blockItem.getBlock() instanceof ShulkerBoxBlock box)) {
            return;
        }

        // Cancelling only after all checks means every other item and state keeps the vanilla
        // tooltip.
        ci.cancel();

        // The list is prefilled with EMPTY, so slots the component leaves unfilled stay empty and
        // draw skips them.
        NonNullList<ItemStack> items = NonNullList.withSize(ROWS * COLUMNS, ItemStack.EMPTY);
        stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
        draw(graphics, client.font, module, stack, box.getColor(), items, mouseX, mouseY);
    }

    private static final Identifier SHULKER_GUI = Identifier.withDefaultNamespace("textures/gui/container/shulker_box.png");
    private static final int PANEL_WIDTH = 176;

    private static void draw(GuiGraphicsExtractor graphics, Font font, ShulkerPreview module, ItemStack shulker, @Nullable DyeColor color, NonNullList<ItemStack> items, int mouseX, int mouseY) {
        boolean named = module.showName();
        // The panel height is 17 + 54 + 6 = 77 with the name and 7 + 54 + 6 = 67 without it.
        int header = named ? 17 : 7;
        int body = ROWS * SLOT;
        int footer = 6;
        int w = PANEL_WIDTH;
        int h = header + body + footer;

        // The panel starts 12 pixels right of and 12 above the cursor. If its right edge would
        // pass guiWidth - 4, it moves to the left side. For example, with guiWidth 480 and mouseX
        // 400, 412 + 176 > 476, so x becomes 400 - 16 - 176 = 208, and never less than 4.
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + w > graphics.guiWidth() - 4) {
            x = Math.max(4, mouseX - 16 - w);
        }
        // y is clamped into 4 to guiHeight - h - 4. If the screen is shorter than h + 8, the lower
        // bound of 4 wins.
        y = Math.max(4, Math.min(y, graphics.guiHeight() - h - 4));

        // An undyed box passes -1 to the module.
        int rgb = module.tint(color == null ? -1 : color.getTextureDiffuseColor() & 0x00FFFFFF);
        // A negative tint gives opaque white; otherwise alpha is forced to 0xFF.
        int opaqueTint = 0xFF000000 | (rgb < 0 ? 0x00FFFFFF : rgb);

        graphics.nextStratum();

        if (named) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, SHULKER_GUI, x, y, 0, 0, w, header, 256, 256, opaqueTint);
        } else {
            graphics.blit(RenderPipelines.GUI_TEXTURED, SHULKER_GUI, x, y, 0, 0, w, 7, 256, 256, opaqueTint);
        }

        // The body is cut from texture row 17 and the 6-pixel footer from row 160, each stacked
        // directly below the previous strip.
        graphics.blit(RenderPipelines.GUI_TEXTURED, SHULKER_GUI, x, y + header, 0, 17, w, body, 256, 256, opaqueTint);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SHULKER_GUI, x, y + header + body, 0, 160, w, footer, 256, 256, opaqueTint);

        if (named) {
            int panelRgb = (rgb < 0 ? 0xC6C6C6 : rgb);
            // Luminance uses integer weights of 3, 6 and 1 tenths. Untinted 0xC6C6C6 gives 198,
            // and 198 * 198 / 255 = 153, which is at least 112, so the text is dark grey. A
            // 0x202020 tint gives 24, so the text is white.
            int lum = ((panelRgb >> 16 & 0xFF) * 3 + (panelRgb >> 8 & 0xFF) * 6 + (panelRgb & 0xFF)) / 10;
            graphics.text(font, shulker.getHoverName(), x + 8, y + 6, lum * 198 / 255 < 112 ? 0xFFFFFFFF : 0xFF404040, false);
        }

        // Items start 8 pixels in and 1 pixel below the header. Index i maps to column i % 9 and
        // row i / 9, so i = 13 lands at (sx + 72, sy + 18).
        int sx = x + 8;
        int sy = y + header + 1;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;
            int cx = sx + (i % COLUMNS) * SLOT;
            int cy = sy + (i / COLUMNS) * SLOT;
            graphics.item(stack, cx, cy);
            graphics.itemDecorations(font, stack, cx, cy);
        }
    }
}
