/*
 * Checks that waypoints made with the Create key or in the manager screen are saved to
 * welsaro/waypoints.json and read back. Reading back uses a fresh Waypoints, which loads the file.
 * One offline game boots for the class without a world, and each test joins the world it needs.
 * The screen is driven by clicks at fixed GUI coordinates, each followed by a drawn frame. The
 * failed-load test moves any existing file aside and brings it back at the end.
 */
package com.welsaro.g;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Waypoints made with the Create key or in the manager screen are written to welsaro/waypoints.json
 * and read back.
 */
class WaypointsTest {

    @TempDir
    static Path gameDir;

    private static Main game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.offline(gameDir, "Steve");
    }

    private static Path file() {
        // The file sits under the game directory, so every test in the class shares it.
        return gameDir.resolve("welsaro").resolve("waypoints.json");
    }

    @Test
    void theCreateKeyMakesAWaypointThatIsSavedAndReloaded() throws Exception {
        Waypoints module = Client.INSTANCE.getModuleManager().get(Waypoints.class);
        ((KeySetting) module.getSetting("Create Waypoint")).set(71); // G
        module.setEnabled(true);
        game.run("join singleplayer world");
        // The waypoint is placed using the camera, so a frame must have been drawn first.
        game.run("hud"); // one rendered frame gives the camera the waypoint is placed with

        // Held over a tick, because the module reads the held state on tick.
        game.run("hold 71"); // G, the Create key, held over a tick
        game.run("tick");
        game.run("release 71");

        // "Waypoint 1" is the name given to the first waypoint made with the key.
        assertTrue(Files.readString(file()).contains("\"name\": \"Waypoint 1\""));
        // A new instance reads the file, so this checks the disk and not the module's memory.
        List<Waypoints.Waypoint> reloaded = new Waypoints().getWaypoints();
        assertEquals(1, reloaded.size());
        // The world key is the absolute, normalized world path with backslashes turned to slashes.
        // For example, C:\t\saves\world becomes singleplayer:C:/t/saves/world.
        assertEquals("singleplayer:" + gameDir.resolve("saves/world").toAbsolutePath().normalize().toString()
                .replace('\\', '/'), reloaded.get(0).worldKey());
        assertEquals("minecraft:overworld", reloaded.get(0).dimensionKey());
        // The colour a new waypoint gets when none is picked.
        assertEquals(0xFFB38CFF, reloaded.get(0).color());
    }

    /** Presses M, the Open Waypoint Menu key, over a tick. */
    private static void pressMenuKey() {
        game.run("hold 77");
        game.run("tick");
        game.run("release 77");
        // One more tick after the release, before the screen is checked.
        game.run("tick");
    }

    /** A click, then a frame: the screen places its parts as it draws them. */
    private static void click(int x, int y) {
        game.run("click " + x + " " + y);
        game.run("screen");
    }

    private static List<Waypoints.Waypoint> savedIn(String world) {
        // Matches the last part of the world path, so "manager" selects …/saves/manager.
        return new Waypoints().getWaypoints().stream().filter(waypoint -> waypoint.worldKey().endsWith("/" + world)).toList();
    }

    @Test
    void theManagerAddsEditsOnCloseAndDeletes() {
        Waypoints module = Client.INSTANCE.getModuleManager().get(Waypoints.class);
        ((KeySetting) module.getSetting("Open Waypoint Menu")).set(77);
        module.setEnabled(true);
        // A separate world keeps the waypoint from the Create-key test out of the manager's list.
        game.run("join singleplayer manager"); // a world of its own: the screen lists this world's waypoints only
        game.run("hud");
        pressMenuKey();
        assertInstanceOf(WaypointsScreen.class, Client.platform().currentScreen());

        // WaypointsScreen at 427x240: New Waypoint at (20..133, 200..220); the list's row 0 at (157..405, 58..90) with its
        // delete icon at x 375..395; in the editor, the name field at y 67..83, the first colour preset at
        // (157..170, 128..141) and close at (385..403, 23..41).
        click(70, 210);
        // Row 0 opens the new waypoint in the editor. The next click focuses the name field (x 400
        // is inside it at y 75).
        click(250, 74);
        click(400, 75);
        // The command types " Home" after the default name, which is why the check below uses
        // endsWith.
        game.run("type  Home");
        click(163, 134);
        click(394, 32);
        // Closing the editor saves the edits and closes the screen, since no screen is open now.
        assertNull(Client.platform().currentScreen());
        Waypoints.Waypoint saved = savedIn("manager").get(0);
        assertTrue(saved.name().endsWith(" Home"), saved.name());
        // 0xFFFF5555 is the first colour preset, clicked at (163, 134).
        assertEquals(0xFFFF5555, saved.color());

        pressMenuKey();
        // x 385 lies in the delete icon of row 0, so the waypoint is removed from the file.
        click(385, 74);
        assertTrue(savedIn("manager").isEmpty());

        // New Waypoint from the editor keeps the edits made there.
        click(70, 210);
        click(250, 74);
        click(400, 75);
        game.run("type  Away");
        // New Waypoint pressed while the editor is open saves the edits to the waypoint being
        // edited.
        click(70, 210);
        assertTrue(savedIn("manager").get(0).name().endsWith(" Away"));
    }

    @Test
    void afterAFailedLoadEditsAreRefusedAndTheFileIsKept() throws Exception {
        Files.createDirectories(file().getParent());
        // Moves aside a file left by other tests so it can be restored after the bad files are
        // tried.
        Path kept = Files.exists(file()) ? Files.move(file(), gameDir.resolve("kept.json")) : null;
        String entry = "{\"id\":\"a\",\"name\":\"Home\",\"worldKey\":\"server:example.net:25565\",\"dimensionKey\":\"minecraft:overworld\"}";
        // An entry without a name, and two entries of the same id.
        for (String text : List.of("{\"version\":1,\"waypoints\":[{\"id\":\"a\",\"name\":\"\"}]}",
                "{\"version\":1,\"waypoints\":[" + entry + "," + entry + "]}")) {
            Files.writeString(file(), text);
            try {
                Waypoints waypoints = new Waypoints();
                assertFalse(waypoints.canEdit());
                assertNotNull(waypoints.getLastError());
                // After a failed load, add returns null and writes nothing.
                assertNull(waypoints.add("Home", "server:example.net:25565", "minecraft:overworld", 1, 2, 3, 0));
                // The file must be unchanged, so the failed load does not overwrite what the user
                // has.
                assertEquals(text, Files.readString(file(), StandardCharsets.UTF_8));
            } finally {
                // Deleted whatever happens, so the next text starts without a file.
                Files.delete(file());
            }
        }
        if (kept != null) Files.move(kept, file());
    }
}
