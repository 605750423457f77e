/*
 * Boots one offline game in a world and drives it through `game.run` commands: key 344 (GLFW's
 * Right Shift) and a tick open the home screen, and clicks and typing work at GUI coordinates on a
 * 427x240 screen. `openScreen` reads the client's screen out of the vanilla one that hosts it, and
 * `savedModule` reads config.json after closing to check what was saved. `drag` sends raw mouse
 * events scaled to window pixels.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The menu key (Right Shift) opens the HUD editor home; elements are dragged there, and its Mods button opens the
 * mods menu, where cards toggle modules and settings rows change settings. Both save config.json on close.
 * The screen is 427x240 GUI pixels.
 */
class ModsMenuTest {

    @TempDir
    static Path gameDir;

    private static Main game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.offline(gameDir, "Tester");
        game.run("join singleplayer World");
    }

    private static Screen openScreen() {
        // Null both when no screen is open and when the open screen isn't a ScreenHost.
        return game.minecraft().gui.screen() instanceof ScreenHost host ? host.getScreen() : null;
    }

    private static JsonObject savedModule(String name) throws Exception {
        String json = Files.readString(gameDir.resolve("welsaro/config.json"));
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("modules").getAsJsonObject(name);
    }

    /** Presses the left button at one point, moves to another, lets the game draw a frame there, and releases. */
    private static void drag(float fromX, float fromY, float toX, float toY) {
        Window window = game.minecraft().getWindow();
        MouseHandler mouse = game.minecraft().mouseHandler;
        MouseButtonInfo left = new MouseButtonInfo(1);
        // The mouse handler takes window pixels, so GUI coordinates are multiplied by the GUI
        // scale.
        mouse.onMove(0L, fromX * window.getGuiScale(), fromY * window.getGuiScale());
        // Action 1 is a press and 0, below, a release.
        mouse.onButton(0L, left, 1);
        mouse.onMove(0L, toX * window.getGuiScale(), toY * window.getGuiScale());
        // One frame drawn at the drop point lets the screen act on the cursor's new place before
        // the button is let go.
        game.minecraft().gui.screen().extractRenderState(new GuiGraphicsExtractor(new GuiRenderState(),
                window.getGuiScaledWidth(), window.getGuiScaledHeight()), (int) toX, (int) toY, 1.0f);
        mouse.onButton(0L, left, 0);
    }

    @Test
    void hudEditorDragsAnElementAndSavesItsPosition() throws Exception {
        game.run("key 344");
        game.run("tick"); // the client takes the key mapping's click on its tick
        assertInstanceOf(HudEditor.class, openScreen());
        game.run("screen");
        KeystrokesHud keys = Client.INSTANCE.getModuleManager().get(KeystrokesHud.class);
        // The element's position in pixels, for a 427x240 screen.
        float x = keys.getX(427);
        float y = keys.getY(240);
        // Grabbed 10 pixels inside the element's top-left corner. With x = 5 the grab is at 15, so
        // a drop at 260 should leave x at 260 - 10 = 250.
        int grabX = Math.round(x) + 10;
        int grabY = Math.round(y) + 10;
        drag(grabX, grabY, 260, 110); // clear of the screen's and the other elements' snapping edges
        assertEquals(260 - (grabX - x), keys.getX(427), 0.01f); // the grab point stays under the cursor
        assertEquals(110 - (grabY - y), keys.getY(240), 0.01f);

        // The second press closes the editor, and closing writes config.json.
        game.run("key 344");
        assertNull(openScreen());
        JsonObject hud = savedModule("Keystrokes").getAsJsonObject("hud");
        // The saved position is the relative one, not the pixel one.
        assertEquals(keys.getRelativeX(), hud.get("x").getAsFloat());
        assertEquals(keys.getRelativeY(), hud.get("y").getAsFloat());
    }

    @Test
    void modsMenuTogglesACardAndChangesASetting() throws Exception {
        HudStyle style = Client.INSTANCE.getModuleManager().get(HudStyle.class);
        assertTrue(style.isEnabled());
        game.run("key 344");
        game.run("tick");
        game.run("click 213 129"); // the home's MODS button, under the screen's centre
        assertInstanceOf(ModsMenuScreen.class, openScreen());

        game.run("click 60 95"); // the sidebar's search field
        game.run("type HUD Style");
        game.run("click 250 100"); // the first (only) card
        // HUD Style starts enabled, so a single click on its card turns it off.
        assertFalse(style.isEnabled());

        game.run("click 395 100"); // the card's gear opens its settings: Toggle Keybind, Font, Corner Radius
        game.run("screen");
        game.run("click 250 135"); // the Font row
        // One click on the Font row moves it to "Minecraft".
        assertEquals("Minecraft", style.getSetting("Font").get());

        // Up to three Escapes, one per stacked screen, stopping as soon as no screen is open.
        for (int i = 0; i < 3 && openScreen() != null; i++) {
            game.run("key 256");
        }
        assertNull(openScreen());
        JsonObject saved = savedModule("HUD Style");
        assertFalse(saved.get("enabled").getAsBoolean());
        assertEquals("Minecraft", saved.getAsJsonObject("settings").get("Font").getAsString());
    }

    @Test
    void settingsRowsLeaveNoFocusBehindAndSlidersFollowTheDrag() {
        Setting<?> openKey = Client.INSTANCE.getModuleManager().get(FriendsChat.class).getSetting("Open Key");
        Setting<?> scale = Client.INSTANCE.getModuleManager().get(VoiceChat.class).getSetting("Scale");
        game.run("key 344");
        game.run("tick");
        game.run("click 213 129"); // the home's MODS button
        game.run("click 250 22"); // the SETTINGS tab
        game.run("click 60 167"); // the Friends & Chat section
        game.run("screen");
        // Switching section while the row waits for a key has to end that wait. Otherwise the B
        // key (66) pressed next would be bound, and 258 is GLFW's Tab.
        game.run("click 250 160"); // the Open Key row, which then waits for a key
        game.run("click 60 187"); // the Voice Chat section
        game.run("key 66");
        assertEquals(258, openKey.get()); // still Tab

        game.run("screen");
        // Dragged past the list's edge, the value stops at the slider's maximum rather than
        // running on.
        drag(344, 138, 420, 138); // the Scale slider (x 299-389), dragged past the list's right edge (405)
        assertEquals(2.5, scale.get()); // its maximum
        // Closes every screen so that none is left open in the game the other tests share.
        for (int i = 0; i < 3 && openScreen() != null; i++) {
            game.run("key 256");
        }
    }
}
