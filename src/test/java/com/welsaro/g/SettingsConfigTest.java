package com.welsaro.g;

import com.google.gson.JsonObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Module settings as ConfigManager writes them to config.json and reads them back. */
class SettingsConfigTest {

    @TempDir
    static File gameDir;

    private FpsHud fps;

    @BeforeAll
    static void createClient() {
        if (d.platform() == null) {
            // A platform that answers every call with nothing; the settings never reach the game.
            d.INSTANCE.init((Platform) Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class<?>[]{Platform.class},
                    (proxy, method, args) -> method.getName().equals("gameDirectory") ? gameDir
                            : method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args)
                            : method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                            ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null));
        }
    }

    @AfterEach
    void resetModule() {
        fps().resetSettings();
    }

    private FpsHud fps() {
        return d.INSTANCE.getModuleManager().get(FpsHud.class);
    }

    @Test
    void savedSettingsComeBackAfterAReset() {
        ConfigManager config = new ConfigManager(new File(gameDir, "config.json"));
        ((BooleanSetting) fps().getSetting("Background")).set(false);
        ((ColorSetting) fps().getSetting("Background Color")).setRgb(0x123456);
        ((NumberSetting) fps().getSetting("Scale")).set(1.75);
        fps().getKeybind().set(KeyCodes.mouse(3));

        JsonObject saved = config.saveModules(false);
        fps().resetSettings();
        config.applyModules(saved, false);

        assertEquals(false, fps().getSetting("Background").get());
        assertEquals(0x6F123456, fps().getSetting("Background Color").get()); // the alpha is kept
        assertEquals(1.75, fps().getSetting("Scale").get());
        assertEquals("Mouse 4", fps().getKeybind().getKeyName());
    }

    @Test
    void anOldConfigLoadsConvertedSnappedAndInBounds() throws Exception {
        File file = new File(gameDir, "old.json");
        // No "keyCodes" marker: the key is an LWJGL2 code (19 is R).
        Files.write(file.toPath(), ("{\"modules\":{\"FPS\":{\"settings\":{\"Toggle Keybind\":19,\"Scale\":9,"
                + "\"Background\":\"yes\"}},\"Projectile Trail\":{\"settings\":{\"Width\":2.3}}}}")
                .getBytes(StandardCharsets.UTF_8));

        new ConfigManager(file).load();

        assertEquals(KeyCodes.R, fps().getKeybind().get());
        assertEquals(2.5, fps().getSetting("Scale").get()); // the maximum
        assertEquals(true, fps().getSetting("Background").get()); // not a boolean: left alone
        NumberSetting width = (NumberSetting) d.INSTANCE.getModuleManager().get(ProjectileTrail.class).getSetting("Width");
        assertEquals("2.5", width.getDisplayValue()); // steps of 0.5
        width.reset();
    }
}
