/*
 * Boots one game whose config enables the text HUD elements and a custom text, then joins a server
 * address. The single test sets the player's state, draws frames for over a second so the FPS gets
 * counted, and clicks the mouse. It then looks for each element's text in the HUD dump. Drawn
 * strings appear quoted in that dump, so every check searches for the text with its quotes.
 */
package com.welsaro.g;

import com.welsaro.client.v1_21.mixin.Hooks;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The HUD elements' text from the game state, drawn in the game's font (HUD Style "Minecraft"). */
class HudTextTest {

    @TempDir
    static Path gameDir;

    private static Main game;

    @BeforeAll
    static void boot() throws Exception {
        Game.config(gameDir, "\"HUD Style\":{\"settings\":{\"Font\":\"Minecraft\"}},\"FPS\":{\"enabled\":true},"
                + "\"Coordinates\":{\"enabled\":true},\"CPS\":{\"enabled\":true},\"Speed\":{\"enabled\":true},"
                + "\"Armor Status\":{\"enabled\":true},\"Potion Effects\":{\"enabled\":true},\"Clock\":{\"enabled\":true},"
                + "\"Server Address\":{\"enabled\":true},\"Custom Text\":{\"enabled\":true,\"settings\":{\"Text\":\"hello there\"}}");
        game = Game.offline(gameDir, "Tester");
        // This address is the one the Server Address element is expected to show.
        game.run("join server mc.test.local:25565");
    }

    @Test
    void elementsShowTheGameState() throws Exception {
        LocalPlayer player = game.minecraft().player;
        // 363 is passed as the helmet's durability, and 63 damage leaves 300, the number the armor
        // check looks for.
        ItemStack helmet = ItemStacks.create(Items.DIAMOND_HELMET, "diamond_helmet", 363);
        helmet.setDamageValue(63);
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        // 1800 ticks at 20 per second is 90 s, shown as "01:30"; amplifier 1 is level II.
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, 1800, 1));
        // A yaw of 180 faces north, which is the "North (-Z)" the coordinates show.
        player.setYRot(180);
        // Eleven ticks move x from 100 to 102.5, 0.25 blocks each: 0.25 × 20 ticks/s gives "5.00
        // m/s". The shown 102 and -21 are 102.5 and -20.5 rounded down.
        for (int i = 0; i <= 10; i++) {
            player.setPos(100 + i * 0.25, 64, -20.5);
            game.run("tick");
        }
        // frames for over a second, so the game has counted its FPS
        long end = System.nanoTime() + 1_200_000_000L;
        // A frame about every 20 ms for 1.2 s.
        while (System.nanoTime() < end) {
            game.run("hud");
            Thread.sleep(20);
        }
        // three left clicks and one right click, with no screen open
        for (int button : new int[]{0, 0, 0, 1}) {
            // Button 0 is the left button and 1 the right, so this gives "3 | 1 CPS".
            Hooks.click(button);
        }
        Thread.sleep(400);
        int fps = game.minecraft().getFps();
        // The clock's text is kept for up to a second, so it may still show the minute of a second before.
        String before = new SimpleDateFormat("h:mm a").format(new Date(System.currentTimeMillis() - 1_000));
        String hud = game.run("hud");
        // Times are taken both before and after the hud call, so the check still passes if the
        // minute turns while it runs.
        String after = new SimpleDateFormat("h:mm a").format(new Date());

        // `fps > 0` makes sure the count was made before its text is looked for.
        assertTrue(fps > 0 && hud.contains("\"" + fps + " FPS\""), hud);
        assertTrue(hud.contains("\"3 | 1 CPS\""), hud);
        assertTrue(hud.contains("\"X: \"") && hud.contains("\"102\"") && hud.contains("\"64\"")
                && hud.contains("\"-21\"") && hud.contains("\"North (-Z)\""), hud);
        assertTrue(hud.contains("\"5.00 m/s\""), hud);
        assertTrue(hud.contains("\"300\""), hud);
        assertTrue(hud.contains("\"Speed II\"") && hud.contains("\"01:30\""), hud);
        assertTrue(hud.contains("\"" + before + "\"") || hud.contains("\"" + after + "\""), hud);
        assertTrue(hud.contains("\"mc.test.local:25565\""), hud);
        assertTrue(hud.contains("\"hello there\""), hud);
    }
}
