package com.welsaro.g;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsaro.client.v1_21.mixin.Hooks;
import com.welsaro.client.v1_21.mixin.TitleScreenMixin;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start job: boot as Fabric loads the mod, CLIENT_STARTED, ticks, a HUD frame, and the main menu's Quit Game saving config.json;
 * and the README's start, which applies the mod's mixins.
 */
class StartTest {

    @TempDir
    Path gameDir;

    @Test
    void bootsDrawsTheHudAndSavesOnQuit() throws Exception {
        Path config = Game.config(gameDir, "\"HUD Style\":{\"settings\":{\"Font\":\"Minecraft\"}},"
                + "\"Custom Text\":{\"enabled\":true}");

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

    @Test
    void theReadmeStartAppliesTheMixins() throws Exception {
        Path config = Game.config(gameDir, "\"Fullbright\":{\"settings\":{\"Toggle Keybind\":70}}");
        Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dwelsaro.server=ws://127.0.0.1:1", "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", gameDir.toString())
                .redirectOutput(gameDir.resolve("out.txt").toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Writer in = new OutputStreamWriter(start.getOutputStream(), StandardCharsets.UTF_8);
        // Fullbright's key (KeyboardHandlerMixin), dot-commands (ClientPacketListenerMixin), then the main menu
        // (TitleScreenMixin): its Quit Game ends the run while input is still open.
        in.write("join singleplayer Meadow\ntick 2\nkey 70\nsay .friend Alex\nsay hello\nleave\nopen title\nscreen\nclick 213 210\n");
        in.flush();
        boolean quit = start.waitFor(30, TimeUnit.SECONDS);
        start.destroyForcibly();
        String out = Files.readString(gameDir.resolve("out.txt"));
        assertTrue(quit, out);
        assertTrue(out.contains("screen: com.welsaro.g.hy\n"), out);
        assertTrue(out.contains("sent: hello\n"), out);
        assertFalse(out.contains("sent: .friend"), out);
        JsonObject fullbright = JsonParser.parseString(Files.readString(config)).getAsJsonObject()
                .getAsJsonObject("modules").getAsJsonObject("Fullbright");
        assertTrue(fullbright.get("enabled").getAsBoolean());
    }
}
