package com.welsaro.g;

import net.minecraft.client.Options;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Toggle Sprint and Toggle Sneak hold the game's own key mappings down after one tap. */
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

    @Test
    void aTapOfSneakKeepsSneaking() {
        Options options = game.minecraft().options;
        d.INSTANCE.getModuleManager().get(ToggleSneak.class).setEnabled(true);
        game.run("key 340"); // left shift
        game.run("tick 2");
        assertTrue(options.keyShift.isDown());
        game.run("key 340");
        game.run("tick");
        assertFalse(options.keyShift.isDown());
    }
}
