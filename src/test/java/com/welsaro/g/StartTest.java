package com.welsaro.g;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsaro.client.v1_21.mixin.Hooks;
import com.welsaro.client.v1_21.mixin.TitleScreenMixin;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The start job: boot as Fabric loads the mod, CLIENT_STARTED, ticks, a HUD frame, and the main menu's Quit Game saving config.json. */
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
        game.run("leave");
        // The title screen gives way to the main menu (TitleScreenMixin's call); its Quit Game stops the game.
        Hooks.call(new TitleScreenMixin() { }, "welsaro$mainMenu", new CallbackInfo("init", true));
        assertInstanceOf(MainMenuScreen.class, d.platform().currentScreen());
        game.run("click 213 210");
        JsonObject saved = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        assertEquals("glfw", saved.get("keyCodes").getAsString());
        JsonObject modules = saved.getAsJsonObject("modules");
        assertTrue(modules.getAsJsonObject("Clock").get("enabled").getAsBoolean());
        assertTrue(modules.getAsJsonObject("Custom Text").get("enabled").getAsBoolean());
        assertEquals("Minecraft", modules.getAsJsonObject("HUD Style").getAsJsonObject("settings").get("Font").getAsString());
        assertTrue(saved.getAsJsonObject("cosmetics").has("equipped"));
    }
}
