package com.welsaro.g;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The emote wheel: held B in a world opens it, letting go closes it. */
class EmoteWheelTest {

    @TempDir
    static Path gameDir;

    private static Main game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.offline(gameDir, "Steve");
    }

    @Test
    void holdingBInAWorldOpensTheWheelAndReleasingClosesIt() {
        assertNotNull(d.INSTANCE.getEmoteManager().get("wave")); // the built-in emote
        game.run("open title");
        game.run("key 66");
        game.run("tick");
        assertNull(d.platform().currentScreen()); // not in a world

        game.run("join singleplayer world");
        KeyEvent b = new KeyEvent(5); // B's scancode
        game.minecraft().keyboardHandler.keyPress(0L, 1, b);
        game.run("tick 2");
        assertInstanceOf(EmoteWheel.class, d.platform().currentScreen());
        assertTrue(game.run("screen").startsWith("screen: com.welsaro.g.hy"));

        game.minecraft().keyboardHandler.keyPress(0L, 0, b);
        game.run("tick");
        assertNull(d.platform().currentScreen());
    }
}
