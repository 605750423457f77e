/*
 * Calls three groups of mixin handlers directly through Hooks.call, against a game booted once
 * offline and joined to a singleplayer world: the shulker box tooltip preview, the local nametag
 * and tab-list badge, and distance culling of entities. Each helper builds the CallbackInfo or
 * CallbackInfoReturnable the game would pass, hands it to the handler, and reads back whether it
 * was cancelled or what it now returns. game and mc are static and shared, so changes such as the
 * camera type and player positions carry over from one test to the next.
 */
package com.welsaro.g;

import com.mojang.authlib.GameProfile;
import com.welsaro.client.v1_21.mixin.AbstractContainerScreenMixin;
import com.welsaro.client.v1_21.mixin.AvatarRendererMixin;
import com.welsaro.client.v1_21.mixin.EntityRenderDispatcherMixin;
import com.welsaro.client.v1_21.mixin.Hooks;
import com.welsaro.client.v1_21.mixin.PlayerTabOverlayMixin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.ShulkerBoxBlock;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** In a world: the shulker box preview, nametags and badges, and entity culling, each through its mixin's call. */
class ShulkerNametagCullingTest {
    @TempDir
    static Path gameDir;

    private static Main game;
    private static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.offline(gameDir, "Tester");
        mc = game.minecraft();
        game.run("join singleplayer World");
    }

    @Test
    void heldKeyPreviewsAShulkerBox() {
        ItemStack sword = ItemStacks.create(Items.DIAMOND_SWORD, "diamond_sword", 1561);
        // The container holds an empty first slot and the sword second, so the preview must leave
        // the first cell blank and draw the item in the second.
        ItemStack box = new ItemStack(Holder.direct(new BlockItem(new ShulkerBoxBlock(DyeColor.BLUE)), DataComponentMap.builder()
                .set(DataComponents.ITEM_NAME, Component.literal("Loot"))
                .set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(ItemStack.EMPTY, sword))).build()));
        Slot hovered = new Slot();
        hovered.set(box);
        // An anonymous subclass with an instance initializer sets the protected hoveredSlot, which
        // is the slot the handler previews.
        AbstractContainerScreenMixin screen = new AbstractContainerScreenMixin() { { hoveredSlot = hovered; } };
        GuiRenderState frame = new GuiRenderState();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(frame, 427, 240);
        // Without the preview key, the vanilla tooltip.
        CallbackInfo tooltip = new CallbackInfo("extractTooltip", true);
        // The same cancellable CallbackInfo is reused; because the first call leaves it
        // uncancelled, a cancel after the second call can only come from the held key.
        Hooks.call(screen, "welsaro$shulkerPreview", graphics, 100, 100, tooltip);
        assertFalse(tooltip.isCancelled());
        game.run("hold 340"); // Left Shift, the preview key
        // The finally releases the key even if the hook throws, so no later test in this shared
        // game sees Shift still held.
        try {
            Hooks.call(screen, "welsaro$shulkerPreview", graphics, 100, 100, tooltip);
        } finally {
            game.run("release 340");
        }
        assertTrue(tooltip.isCancelled());
        List<String> drawn = new ArrayList<>();
        // Only drawn elements and text are collected, in draw order, so the expected list below
        // also fixes that order.
        frame.forEachElement(element -> {
            if (element instanceof GuiGraphicsExtractor.Element e) {
                drawn.add(e.kind() + " " + Integer.toHexString(e.color()) + " " + e.area().x() + "," + e.area().y());
            }
            if (element instanceof GuiGraphicsExtractor.DrawnText text) drawn.add(text.text());
        });
        // Right of the mouse, the panel (top, rows, bottom) in the box's blue lightened halfway to white, the box's
        // name, and the sword in the second slot.
        assertEquals(List.of("blit ff9da1d4 112,88", "blit ff9da1d4 112,105", "blit ff9da1d4 112,159", "Loot", "item ffffffff 138,106"), drawn);
    }

    @Test
    void ownNametagInThirdPersonAndBadgesInTheTabList() {
        // The handler is called as if vanilla had returned false: in third person it must turn
        // that into true, and in first person it must leave false.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertTrue(nametagShown());
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        assertFalse(nametagShown());
        // Your own name gets your badge; a player not known to run the client keeps the vanilla name.
        Component own = tabName(new PlayerInfo(new GameProfile(mc.player.getUUID(), "Tester")));
        // The leading space belongs to the name the badge handler builds; the badge itself shows
        // only in the component's structure, so its texture id is searched for in toString.
        assertEquals(" Tester", own.getString());
        assertTrue(own.toString().contains("welsaro:badge/default"), own.toString());
        assertFalse(tabName(new PlayerInfo(new GameProfile(UUID.randomUUID(), "Bob"))).toString().contains("welsaro:badge"));
    }

    /** AvatarRendererMixin's call as the game's shouldShowName returns false for the local player. */
    private static boolean nametagShown() {
        // Arguments: the callback name, cancellable, and false as vanilla's result, which the
        // handler may override.
        CallbackInfoReturnable<Boolean> shown = new CallbackInfoReturnable<>("shouldShowName", true, false);
        Hooks.call(new AvatarRendererMixin() { }, "welsaro$ownNametag", mc.player, 0.0, shown);
        return shown.getReturnValue();
    }

    /** PlayerTabOverlayMixin's call as getNameForDisplay returns the player's plain name. */
    private static Component tabName(PlayerInfo player) {
        // The starting return value is the plain profile name, as vanilla would give; only a
        // player known to run the client should come back changed.
        CallbackInfoReturnable<Component> name = new CallbackInfoReturnable<>("getNameForDisplay", true,
                Component.literal(player.getProfile().name()));
        Hooks.call(new PlayerTabOverlayMixin() { }, "welsaro$badge", player, name);
        return name.getReturnValue();
    }

    @Test
    void farEntitiesAreNotRendered() {
        // Performance's defaults: other entities render within 64 blocks of the camera, players within 128.
        ItemEntity near = new ItemEntity();
        near.setPos(0, 0, 60);
        ItemEntity far = new ItemEntity();
        far.setPos(0, 0, 70);
        LocalPlayer bob = new LocalPlayer(new GameProfile(UUID.randomUUID(), "Bob"), new ClientPacketListener());
        bob.setPos(0, 0, 100);
        // The local player is moved 1000 blocks from the camera to show that it is exempt from the
        // player limit.
        mc.player.setPos(0, 0, 1000);
        // Worked limits: near at 60 is within 64 and renders, far at 70 is past 64 and does not,
        // Bob at 100 is within the players' 128, and the local player renders despite 1000.
        assertEquals(List.of(true, false, true, true), List.of(rendered(near), rendered(far), rendered(bob), rendered(mc.player)));
    }

    /** EntityRenderDispatcherMixin's call as the game asks whether to render the entity, the camera at 0,0,0. */
    private static boolean rendered(Entity entity) {
        // The callback starts from true, vanilla's answer, so a false afterward can only come from
        // the handler's distance check.
        CallbackInfoReturnable<Boolean> render = new CallbackInfoReturnable<>("shouldRender", true, true);
        Hooks.call(new EntityRenderDispatcherMixin() { }, "welsaro$renderDistance", entity, new Frustum(), 0.0, 0.0, 0.0, 1.0F, render);
        return render.getReturnValue();
    }
}
