/*
 * Boots one offline game with a config that turns on the game font, the direction HUD and
 * saturation, and joins a singleplayer world once for every test. Keystrokes and compass are read
 * from the text dump that `game.run("hud")` returns, parsed by `drawn`. The saturation and
 * scoreboard tests call GuiMixin's hook methods through Hooks instead, drawing into a
 * `GuiRenderState` the test owns, and then walk that frame's elements. All tests share the one
 * game, so state a test changes, such as a held key, has to be undone before it ends.
 */
package com.welsaro.g;

import com.welsaro.client.v1_21.mixin.GuiMixin;
import com.welsaro.client.v1_21.mixin.Hooks;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * In a world, with the HUD in the game's font (HUD Style "Minecraft"): Keystrokes and the direction
 * compass on the HUD, and the hunger-bar overlay and scoreboard GuiMixin draws in the game's HUD.
 */
class HudOverlaysTest {
    @TempDir
    static Path gameDir;

    private static Main game;

    /**
     * Instance fields, so under JUnit's default per-method instance each test starts with an empty
     * frame and sees only what its own hook call drew.
     */
    private final GuiRenderState frame = new GuiRenderState();
    /**
     * The hooks draw through this extractor into frame at 427x240 GUI pixels, the screen size
     * these tests assume.
     */
    private final GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(frame, 427, 240);

    @BeforeAll
    static void boot() throws Exception {
        // A fragment of config.json modules: the game font, plus the two modules that are off
        // unless enabled here.
        Game.config(gameDir, "\"HUD Style\":{\"settings\":{\"Font\":\"Minecraft\"}},\"Direction HUD\":{\"enabled\":true},"
                + "\"Saturation\":{\"enabled\":true}");
        // Kept both in the local field and in `Game.main`.
        game = Game.main = Game.offline(gameDir, "Tester");
        game.run("join singleplayer World");
    }

    /** Where the HUD frame drew text: its x, and its colour. */
    private static Matcher drawn(String hud, String text) {
        // Group 1 is the signed x, the y is matched but not kept, and group 2 is the colour; `text
        // "W" at 12.5,30.0 #ffffffff` gives "12.5" and "ffffffff". The text goes into the pattern
        // unescaped, which holds for the plain letters used here.
        Matcher matcher = Pattern.compile("text \"" + text + "\" at ([-0-9.]+),[-0-9.]+ #(\\w+)").matcher(hud);
        // `find` has to succeed before `group` can be read, and a failure prints the whole HUD
        // dump.
        assertTrue(matcher.find(), hud);
        return matcher;
    }

    @Test
    void keystrokesLightUpTheHeldKey() {
        // Unheld, the W key is drawn in white.
        assertEquals("ffffffff", drawn(game.run("hud"), "W").group(2));
        game.run("hold 87"); // W
        // The hold reaches the HUD on a later frame, so this waits for W's text to turn black
        // rather than checking once.
        try {
            Game.until("W to light up", () -> drawn(game.run("hud"), "W").group(2).equals("ff000000"));
        } finally {
            // Released in finally so that a failed wait doesn't leave W held for the other tests.
            game.run("release 87");
        }
    }

    @Test
    void compassShowsTheHeading() {
        // A yaw of 270 faces east (+X) in Minecraft's rotation.
        game.minecraft().player.setYRot(270);
        String hud = game.run("hud");
        // Facing east: north-east on the left, south-east on the right, west out of view.
        assertTrue(hud.contains("text \"270\""), hud);
        // Group 1 is the x each label was drawn at, so NE being drawn further left than SE checks
        // the order across the strip.
        assertTrue(Float.parseFloat(drawn(hud, "NE").group(1)) < Float.parseFloat(drawn(hud, "SE").group(1)), hud);
        assertFalse(hud.contains("text \"SW\""), hud);
    }

    @Test
    void saturationShowsAsTextAndGoldShanks() {
        // 5.0 is a fresh player's saturation.
        assertTrue(game.run("hud").contains("text \"Saturation: 5.0\""));
        // GuiMixin's call at the end of extractFood, for a hunger row on line 200 ending at x 300.
        Hooks.call(new GuiMixin() { }, "welsaro$saturation", graphics, game.minecraft().player, 200, 300,
                new CallbackInfo("extractFood", false));
        // Each blitted sprite is recorded with its left x. Saturation 5.0 is 2.5 shanks at two
        // points each, so two full shanks and one half shank. They are drawn leftward from the
        // row's end at 300: 291, then 8 less each time, 283 and 275.
        List<String> shanks = new ArrayList<>();
        frame.forEachElement(element -> {
            if (element instanceof GuiGraphicsExtractor.Element blit) shanks.add(blit.subject() + " " + blit.area().x());
        });
        // Five points: two full shanks and a half one, right to left.
        assertEquals(List.of(SaturationSprites.FULL + " 291", SaturationSprites.FULL + " 283", SaturationSprites.HALF + " 275"), shanks);
    }

    @Test
    void scoreboardReplacesTheSidebar() {
        // A fresh scoreboard holding only this objective, so nothing else in the world reaches the
        // sidebar.
        Scoreboard scoreboard = new Scoreboard();
        Objective objective = new Objective(scoreboard, Component.literal("Bed Wars"), null);
        scoreboard.setScore(objective, new PlayerScoreEntry("Red", 3, null, null));
        scoreboard.setScore(objective, new PlayerScoreEntry("Blue", 7, null, null));
        scoreboard.setScore(objective, new PlayerScoreEntry("#hidden", 9, null, null));
        // Created cancellable so that the hook can cancel vanilla's sidebar, which is what the
        // test checks.
        CallbackInfo sidebar = new CallbackInfo("displayScoreboardSidebar", true);
        // This hook is bound to the game's gui.hud before the call, where the saturation call used
        // a bare GuiMixin instance.
        Hooks.call(Hooks.bind(new GuiMixin() { }, game.minecraft().gui.hud), "welsaro$scoreboard", graphics, objective, sidebar);
        assertTrue(sidebar.isCancelled());
        List<String> texts = new ArrayList<>();
        frame.forEachElement(element -> {
            // Only text elements are kept; the names and scores come out row by row, each name
            // followed by its score.
            if (element instanceof GuiGraphicsExtractor.DrawnText text) texts.add(text.text());
        });
        // The title, then the lines in vanilla's order (highest score first); the hidden one left out.
        assertEquals(List.of("Bed Wars", "Blue", "7", "Red", "3"), texts);
    }
}
