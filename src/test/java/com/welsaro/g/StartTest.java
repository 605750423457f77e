package com.welsaro.g;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The start job: boot as Fabric loads the mod, CLIENT_STARTED, ticks, a HUD frame, and quit saving config.json. */
class StartTest {

    @TempDir
    Path gameDir;

    @Test
    void bootsDrawsTheHudAndSavesOnQuit() throws Exception {
        Path config = gameDir.resolve("welsaro/config.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"keyCodes\":\"glfw\",\"modules\":{\"HUD Style\":{\"settings\":{\"Font\":\"Minecraft\"}},"
                + "\"Custom Text\":{\"enabled\":true}}}");

        Main game = Game.offline(gameDir, "Tester");
        assertTrue(d.INSTANCE.isInitialized());
        game.run("join singleplayer World");
        game.run("tick 20");
        String hud = game.run("hud");
        assertTrue(hud.contains("text \"Welsaro Client\""), hud);

        d.INSTANCE.getModuleManager().get(ClockHud.class).setEnabled(true);
        game.run("quit");
        assertFalse(game.minecraft().isRunning());
        JsonObject saved = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        assertEquals("glfw", saved.get("keyCodes").getAsString());
        JsonObject modules = saved.getAsJsonObject("modules");
        assertTrue(modules.getAsJsonObject("Clock").get("enabled").getAsBoolean());
        assertTrue(modules.getAsJsonObject("Custom Text").get("enabled").getAsBoolean());
        assertEquals("Minecraft", modules.getAsJsonObject("HUD Style").getAsJsonObject("settings").get("Font").getAsString());
        assertTrue(saved.getAsJsonObject("cosmetics").has("equipped"));
    }
}
