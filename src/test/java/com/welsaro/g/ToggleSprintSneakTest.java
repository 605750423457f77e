/*
 * Checks that Toggle Sprint and Toggle Sneak keep the vanilla key mapping down after one tap of
 * its key, and that a second tap lets it go. One offline game joins a singleplayer world once for
 * the class. The test then taps left control and left shift in turn, running ticks between taps.
 */
package com.welsaro.g;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Toggle Sprint and Toggle Sneak, each a module of its own, hold the game's own key mapping down after one tap. */
class ToggleSprintSneakTest {

    @TempDir
    static Path gameDir;

    private static Main game;

    @BeforeAll
    static void boot() throws Exception {
        // Booted once in @BeforeAll, so both modules act on the same game and world.
        game = Game.offline(gameDir, "Steve");
        game.run("join singleplayer world");
    }

    @Test
    void aTapOfSprintOrSneakKeepsItDown() {
        Options options = game.minecraft().options;
        // Only Toggle Sneak needs enabling here. Without it, the shift mapping would go up as soon
        // as the key was released.
        Client.INSTANCE.getModuleManager().get(ToggleSneak.class).setEnabled(true); // Toggle Sprint is on by default
        // left control, then left shift: each pressed and released
        for (Map.Entry<Integer, KeyMapping> key : Map.of(341, options.keySprint, 340, options.keyShift).entrySet()) {
            // A single tap, pressed and released, so a mapping that is still down after the ticks
            // can only be held by the module.
            game.run("key " + key.getKey());
            // Two ticks give the module time to see the tap and hold the mapping. The assertion
            // fails if the hold ends when the key is released.
            game.run("tick 2");
            assertTrue(key.getValue().isDown(), "key " + key.getKey());
            // The second tap of the same key is the toggle off. One tick later the mapping must be
            // up, which leaves it clean for the other key whatever order Map.of yields.
            game.run("key " + key.getKey());
            game.run("tick");
            assertFalse(key.getValue().isDown(), "key " + key.getKey());
        }
    }
}
