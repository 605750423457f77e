/*
 * Round-trips FpsHud's settings through ConfigManager in memory, and loads a hand-written
 * old-style config.json to check key conversion, clamping and step snapping. The game boots once,
 * offline, into a temp directory shared by the whole class. Every test mutates the same FpsHud
 * instance, so resetModule restores its defaults after each test to keep the results independent
 * of test order.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Module settings as the client's ConfigManager writes them to config.json and reads them back. */
class SettingsConfigTest {

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void boot() throws Exception {
        Game.offline(gameDir, "Steve");
    }

    @AfterEach
    void resetModule() {
        fps().resetSettings();
    }

    private FpsHud fps() {
        return Client.INSTANCE.getModuleManager().get(FpsHud.class);
    }

    @Test
    void savedSettingsComeBackAfterAReset() {
        ConfigManager config = Client.INSTANCE.getConfigManager();
        ((BooleanSetting) fps().getSetting("Background")).set(false);
        ((ColorSetting) fps().getSetting("Background Color")).setRgb(0x123456);
        ((NumberSetting) fps().getSetting("Scale")).set(1.75);
        // Mouse buttons are stored through KeyCodes.mouse, and index 3 reads back as "Mouse 4" at
        // the end of this test.
        fps().getKeybind().set(KeyCodes.mouse(3));

        JsonObject saved = config.saveModules(false);
        // The reset between saving and applying matters: any value that survives it can only have
        // come from the saved JsonObject.
        fps().resetSettings();
        config.applyModules(saved, false);

        assertEquals(false, fps().getSetting("Background").get());
        assertEquals(0x6F123456, fps().getSetting("Background Color").get()); // the alpha is kept
        assertEquals(1.75, fps().getSetting("Scale").get());
        assertEquals("Mouse 4", fps().getKeybind().getKeyName());
    }

    @Test
    void anOldConfigLoadsConvertedSnappedAndInBounds() throws Exception {
        // No "keyCodes" marker: the key is an LWJGL2 code (19 is R).
        Files.writeString(gameDir.resolve("welsaro/config.json"), "{\"modules\":{\"FPS\":{\"settings\":{\"Toggle Keybind\":19,"
                + "\"Scale\":9,\"Background\":\"yes\"}},\"Projectile Trail\":{\"settings\":{\"Width\":2.3}}}}");

        // load() reads welsaro/config.json; without a keyCodes marker, it treats the key as
        // old-style, clamps Scale from 9 down to 2.5 and ignores the non-boolean "yes".
        Client.INSTANCE.getConfigManager().load();

        assertEquals(KeyCodes.R, fps().getKeybind().get());
        assertEquals(2.5, fps().getSetting("Scale").get()); // the maximum
        assertEquals(true, fps().getSetting("Background").get()); // not a boolean: left alone
        NumberSetting width = (NumberSetting) Client.INSTANCE.getModuleManager().get(ProjectileTrail.class).getSetting("Width");
        assertEquals("2.5", width.getDisplayValue()); // steps of 0.5
        // The AfterEach only resets FpsHud, so ProjectileTrail's Width is put back here by hand
        // for the tests that share this game.
        width.reset();
    }
}
