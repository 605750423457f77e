/*
 * Exercises start-up three ways, each with its own temp gameDir. The first boots offline in this
 * JVM with a prepared config, joins a world and draws the HUD. It then reaches Quit Game through
 * TitleScreenMixin's handler and reads back the config.json that the quit wrote. The second
 * launches net.minecraft.client.main.Main as a child JVM, feeds it commands on stdin, and checks
 * its output and saved config. The third runs GamesPart in the game with the mixins applied, where
 * vanilla's own calls must reach each hook.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsaro.client.v1_21.mixin.Hooks;
import com.welsaro.client.v1_21.mixin.TitleScreenMixin;
import net.minecraft.client.CameraType;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;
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
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start job: boot as Fabric loads the mod, CLIENT_STARTED, ticks, a HUD frame, and the main menu's Quit Game saving config.json;
 * the README's start, which applies the mod's mixins; and the game's own calls that the mixins hook into.
 */
class StartTest {

    /**
     * The field is per test rather than static, so each test gets a fresh game directory and
     * config.json.
     */
    @TempDir
    Path gameDir;

    @Test
    void bootsDrawsTheHudAndSavesOnQuit() throws Exception {
        Path config = Game.config(gameDir, "\"HUD Style\":{\"settings\":{\"Font\":\"Minecraft\"}},"
                + "\"Custom Text\":{\"enabled\":true}");

        Main game = Game.offline(gameDir, "Tester");
        assertTrue(Client.INSTANCE.isInitialized());
        game.run("join singleplayer World");
        game.run("tick 20");
        String hud = game.run("hud");
        // The Custom Text module, enabled only through the config, shows its text on the HUD,
        // which proves the config was applied at boot.
        assertTrue(hud.contains("text \"Welsaro Client\""), hud);

        Client.INSTANCE.getModuleManager().get(ClockHud.class).setEnabled(true);
        game.run("leave");
        // The title screen gives way to the main menu (TitleScreenMixin's call); its Quit Game stops the game.
        Hooks.call(new TitleScreenMixin() { }, "welsaro$mainMenu", new CallbackInfo("init", true));
        assertInstanceOf(MainMenuScreen.class, Client.platform().currentScreen());
        // The config is read only after this click, so everything checked below must have been
        // written by the quit.
        game.run("click 213 210");
        JsonObject saved = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        // "glfw" under keyCodes marks the saved file as the current format, the marker whose
        // absence makes a config count as old.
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
        // OutputStreamWriter buffers, so without this flush the child could wait forever for
        // commands it never receives.
        in.flush();
        // Waits up to 30 seconds for the child to exit by itself; destroyForcibly ends it if it
        // has not, and quit records which of the two happened.
        boolean quit = start.waitFor(30, TimeUnit.SECONDS);
        start.destroyForcibly();
        String out = Files.readString(gameDir.resolve("out.txt"));
        assertTrue(quit, out);
        // The child's replies show that "screen" named ScreenHost and that "hello" was sent, while
        // the ".friend Alex" dot-command never reached chat.
        assertTrue(out.contains("screen: com.welsaro.g.ScreenHost\n"), out);
        assertTrue(out.contains("sent: hello\n"), out);
        assertFalse(out.contains("sent: .friend"), out);
        JsonObject fullbright = JsonParser.parseString(Files.readString(config)).getAsJsonObject()
                .getAsJsonObject("modules").getAsJsonObject("Fullbright");
        // Pressing key 70, bound in the config, turned Fullbright on, and the quit saved that
        // state.
        assertTrue(fullbright.get("enabled").getAsBoolean());
    }

    @Test
    void theGameMakesTheCallsTheMixinsHookInto() throws Exception {
        Game.withMixins(GamesPart.class, gameDir.toString());
    }

    /** In the game with the mixins applied, as the start runs it: the loading overlay, the HUD's own parts, the player model and F2. */
    public static final class GamesPart {
        public static void main(String[] args) throws Exception {
            Path dir = Path.of(args[0]);
            // Saturation is enabled so the HUD frame draws its food bar part and loads the
            // SaturationSprites texture.
            Game.config(dir, "\"Saturation\":{\"enabled\":true}");
            Main game = Game.offline(dir, "Steve");
            TextureManager textures = game.minecraft().getTextureManager();
            Identifier splash = Identifier.fromNamespaceAndPath("welsaro", "splash/0");
            // The first frames show the loading overlay, the mod's splash over it (LoadingOverlayMixin).
            assertTrue(game.run("screen").contains("overlay: "));
            assertNotNull(textures.getTexture(splash));

            // A HUD frame in a world: the food bar's part (GuiMixin's gold shanks) and the toast stack (GuiMixin).
            game.run("join singleplayer Meadow");
            game.run("chat <Zed> hey Steve");
            // The time of the chat mention starts the toast's lifetime, and the later sleep is
            // measured from it.
            long mentioned = System.currentTimeMillis();
            game.run("hud");
            assertNotNull(textures.getTexture(SaturationSprites.FULL));
            assertFalse(Client.INSTANCE.getNotificationManager().isEmpty());

            // The wave played from the mods menu's Emotes tab: the model set up (PlayerModelMixin), the bent arm drawn by the layer.
            playWave(game);
            assertTrue(game.run("hud").contains("entity layers: 80 vertices"));

            // F2 saves a PNG and opens the screenshot card (ScreenshotMixin).
            game.run("key 291");
            assertInstanceOf(ScreenshotToast.class, Client.platform().currentScreen());
            assertTrue(dir.resolve("screenshots").toFile().list()[0].endsWith(".png"));
            game.run("key 256");

            // Once the wave, the overlay's fade and the toast's time are over, none is drawn, seen from behind too.
            Thread.sleep(Math.max(0, 5400 - (System.currentTimeMillis() - mentioned)));
            game.run("tick 2");
            game.run("hud");
            assertTrue(Client.INSTANCE.getNotificationManager().isEmpty());
            // The splash texture, present during the first frames, must be released once the
            // overlay has faded.
            assertNull(textures.getTexture(splash));
            game.minecraft().options.setCameraType(CameraType.THIRD_PERSON_BACK);
            String hud = game.run("hud");
            assertFalse(hud.contains("overlay: ") || hud.contains("entity layers"), hud);

            // With Cosmetics' Show Emotes off, the wave bends nothing.
            ((BooleanSetting) Client.INSTANCE.getModuleManager().get(Cosmetics.class).getSetting("Show Emotes")).set(false);
            playWave(game);
            assertFalse(game.run("hud").contains("entity layers"));
        }

        private static void playWave(Main game) {
            // A key press, two clicks in the mods menu, two more presses to close it, then ticks
            // so the wave is set up before the next HUD frame.
            for (String command : new String[] {"key 344", "tick", "click 138 129", "click 239 91", "key 256", "key 256", "tick 2"}) {
                game.run(command);
            }
        }
    }
}
