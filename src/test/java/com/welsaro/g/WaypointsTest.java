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
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Waypoints made with the Create key are written to welsaro/waypoints.json and read back. */
class WaypointsTest {

    @TempDir
    static Path gameDir;

    private static Main game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.offline(gameDir, "Steve");
    }

    private static Path file() {
        return gameDir.resolve("welsaro").resolve("waypoints.json");
    }

    @Test
    void theCreateKeyMakesAWaypointThatIsSavedAndReloaded() throws Exception {
        Waypoints module = d.INSTANCE.getModuleManager().get(Waypoints.class);
        ((KeySetting) module.getSetting("Create Waypoint")).set(71); // G
        module.setEnabled(true);
        game.run("join singleplayer world");
        game.run("hud"); // one rendered frame gives the camera the waypoint is placed with

        game.run("hold 71"); // G, the Create key, held over a tick
        game.run("tick");
        game.run("release 71");

        assertTrue(Files.readString(file()).contains("\"name\": \"Waypoint 1\""));
        List<Waypoints.Waypoint> reloaded = new Waypoints().getWaypoints();
        assertEquals(1, reloaded.size());
        assertEquals("singleplayer:" + gameDir.resolve("saves/world").toAbsolutePath().normalize().toString()
                .replace('\\', '/'), reloaded.get(0).worldKey());
        assertEquals("minecraft:overworld", reloaded.get(0).dimensionKey());
        assertEquals(0xFFB38CFF, reloaded.get(0).color());
    }

    @Test
    void afterAFailedLoadEditsAreRefusedAndTheFileIsKept() throws Exception {
        Files.createDirectories(file().getParent());
        Path broken = gameDir.resolve("welsaro").resolve("broken.json");
        String text = "{\"version\":1,\"waypoints\":[{\"id\":\"a\",\"name\":\"\"}]}";
        Files.writeString(broken, text);
        Path kept = Files.exists(file()) ? Files.move(file(), gameDir.resolve("kept.json")) : null;
        Files.copy(broken, file());
        try {
            Waypoints waypoints = new Waypoints();
            assertFalse(waypoints.canEdit());
            assertNotNull(waypoints.getLastError());
            assertNull(waypoints.add("Home", "server:example.net:25565", "minecraft:overworld", 1, 2, 3, 0));
            assertEquals(text, Files.readString(file(), StandardCharsets.UTF_8));
        } finally {
            Files.delete(file());
            if (kept != null) Files.move(kept, file());
        }
    }
}
