package com.welsaro.g;

import net.minecraft.client.Options;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Toggle Sprint holds the game's own key mapping down after one tap (Toggle Sneak is the same code on the sneak key). */
class ToggleSprintSneakTest {

    @TempDir
    static Path gameDir;

    private static Main game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.offline(gameDir, "Steve");
        game.run("join singleplayer world");
    }

    @Test
    void aTapOfSprintKeepsSprinting() {
        Options options = game.minecraft().options;
        game.run("key 341"); // left control: pressed and released
        game.run("tick 2");
        assertTrue(options.keySprint.isDown());
        game.run("key 341");
        game.run("tick");
        assertFalse(options.keySprint.isDown());
    }
}
