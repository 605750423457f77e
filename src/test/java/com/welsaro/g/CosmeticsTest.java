/*
 * Grants catalogue cosmetics to the signed-in player through the backend and checks that they
 * reach rendering. A cape is checked through the extracted skin's texture paths and its uploaded
 * pixels. A model cosmetic is checked through the vertex counts the registered layers submit.
 * Setup enables the Cosmetics module and waits for the catalogue before joining a world, since
 * wear looks cosmetics up in the registry.
 */
package com.welsaro.g;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The backend's catalogue cosmetics on the signed-in player, granted by the test: the cape
 * AvatarRendererMixin puts on the skin, and the model the render layer WelsaroFabric registers draws.
 */
class CosmeticsTest extends WithServices {
    private static CosmeticManager cosmetics;

    @BeforeAll
    static void joinAWorld() {
        cosmetics = Client.INSTANCE.getCosmeticManager();
        Client.INSTANCE.getModuleManager().get(Cosmetics.class).setEnabled(true);
        // The registry fills asynchronously; if the entry were still missing, wear would get a
        // null cosmetic.
        Game.until("the catalogue", () -> cosmetics.getRegistry().get("hat_cone") != null);
        Game.main.run("join singleplayer World");
    }

    /** Grants a catalogue cosmetic to this player and puts it on, as its card in the Cosmetics screen does. */
    private static Cosmetic wear(String id) {
        Game.BACKEND.grant(Client.platform().session().getUuid(), id);
        Cosmetic cosmetic = cosmetics.getRegistry().get(id);
        // Ownership arrives from the backend some time after the grant, so the test waits for it
        // before toggle puts the cosmetic on.
        Game.until(id + " owned", () -> cosmetics.isOwned(cosmetic));
        cosmetics.toggle(cosmetic);
        return cosmetic;
    }

    @Test
    void catalogueCapeIsWornWithItsElytra() {
        Cape cape = (Cape) wear("cape_stripe");
        // The texture loads after the toggle, and getTexture stays null until then.
        Game.until("the cape's textures", () -> cape.getTexture() != null);

        PlayerSkin skin = Game.extracted().skin;
        assertEquals(((MinecraftPlatform.ModernTexture) cape.getTexture()).id(), skin.cape().texturePath());
        assertEquals(((MinecraftPlatform.ModernTexture) cape.getElytraTexture()).id(), skin.elytra().texturePath());
        // The backend's cape: blue with a white stripe down the back.
        NativeImage uploaded = ((DynamicTexture) Minecraft.getInstance().getTextureManager()
                .getTexture(((MinecraftPlatform.ModernTexture) cape.getTexture()).id())).getPixels();
        // The uploaded image may be wider than 64 pixels. At 128 pixels wide, scale is 2, so the
        // checks read (4, 16) and (10, 16).
        int scale = uploaded.getWidth() / 64;
        assertEquals(0xFF2F5FD0, uploaded.getPixel(2 * scale, 8 * scale));
        assertEquals(0xFFFFFFFF, uploaded.getPixel(5 * scale, 8 * scale));
    }

    @Test
    void modelCosmeticIsDrawnUnlessAHelmetHidesIt() {
        wear("hat_cone");
        // 20 vertices: five faces of four vertices each.
        String hat = "entity_translucent[welsaro:dynamic/white]: 20"; // the cone's four sides and base
        Game.until("the hat drawn", () -> Game.drawn().contains(hat));

        Minecraft.getInstance().player.setItemSlot(EquipmentSlot.HEAD, ItemStacks.create(Items.DIAMOND_HELMET, "diamond_helmet", 363));
        try {
            // With a helmet on the head, the hat must not be submitted at all.
            assertFalse(Game.drawn().contains(hat));
        } finally {
            // The slot is emptied in finally, so the helmet doesn't carry over into other tests on
            // the same world.
            Minecraft.getInstance().player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        }
    }
}
