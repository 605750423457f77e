/*
 * Exercises HUD profiles through the mods menu with one offline game booted into a local world.
 * The single test clicks through to the profiles page, then checks each action against both
 * ProfileManager and the files under welsaro/profiles: one JSON file per profile and active.txt
 * for the active one. Share writes a code to the clipboard and Import reads it back, so a code can
 * be put on the clipboard directly to test imports that are refused.
 */
package com.welsaro.g;

import com.google.gson.JsonParser;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * HUD layout profiles on the mods menu's SETTINGS > HUD Profiles page: create, switch, share and import (also a
 * bad code and one too big). The screen is 427x240 GUI pixels: the name field and Create/Import buttons sit at y 88-104 and the
 * rows start at y 114, 28 apart, each with Use (x 309-355), share (359-377) and delete (381-399).
 */
class ProfilesTest {

    /**
     * The directory is static, so one directory serves the boot and the test.
     */
    @TempDir
    static Path gameDir;

    private static Main game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.offline(gameDir, "Tester");
        game.run("join singleplayer World");
    }

    /**
     * This reads modules.<module>.enabled from a saved profile or config file.
     */
    private static boolean savedEnabled(Path file, String module) throws Exception {
        var root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        return root.getAsJsonObject("modules").getAsJsonObject(module).get("enabled").getAsBoolean();
    }

    @Test
    void createSwitchShareAndImport() throws Exception {
        ProfileManager profiles = Client.INSTANCE.getProfileManager();
        ClockHud clock = Client.INSTANCE.getModuleManager().get(ClockHud.class);
        Path dir = gameDir.resolve("welsaro/profiles");
        // The key press opens the HUD editor when the tick that follows handles it.
        game.run("key 344");
        game.run("tick");
        game.run("click 213 129"); // the HUD editor home's MODS button
        game.run("click 250 22"); // the SETTINGS tab
        game.run("click 60 147"); // the sidebar's second section, HUD Profiles
        game.run("screen"); // lays out the name field

        // This focuses the name field in the 88-104 band.
        game.run("click 200 95");
        game.run("type PvP");
        game.run("click 320 95"); // Create
        // Create switches to the new profile at once.
        assertEquals("PvP", profiles.getActive());
        assertEquals(List.of("Default", "PvP"), profiles.list());
        // Default's file already exists, saved with Clock off.
        assertFalse(savedEnabled(dir.resolve("Default.json"), "Clock"));

        // Turning Clock on changes only the active profile, PvP.
        clock.setEnabled(true);
        // The Default row is row 0, spanning y 114..142; 126 lies inside it, and 330 lies inside
        // Use's 309..355.
        game.run("click 330 126"); // Use on the Default row: PvP is saved, Default loaded
        assertEquals("Default", profiles.getActive());
        assertFalse(clock.isEnabled());
        assertTrue(savedEnabled(dir.resolve("PvP.json"), "Clock"));
        // The main config must not pick up PvP's Clock.
        assertFalse(savedEnabled(gameDir.resolve("welsaro/config.json"), "Clock"));
        assertEquals("Default", Files.readString(dir.resolve("active.txt")));

        // The PvP row is row 1, starting at 114 + 28 = 142, and 368 is the share button's middle.
        game.run("click 368 154"); // share on the PvP row
        String code = game.minecraft().keyboardHandler.getClipboard();
        assertTrue(code.startsWith("WELSARO1:"), code);
        // The clipboard's code is imported; PvP is taken, so the copy is named PvP 2 and keeps
        // Clock on.
        game.run("click 372 95"); // Import
        assertEquals(List.of("Default", "PvP", "PvP 2"), profiles.list());
        assertTrue(savedEnabled(dir.resolve("PvP 2.json"), "Clock"));

        game.minecraft().keyboardHandler.setClipboard("WELSARO1:bm90IGd6aXA="); // "not gzip"
        // A payload that does not decode leaves the list unchanged.
        game.run("click 372 95");
        assertEquals(List.of("Default", "PvP", "PvP 2"), profiles.list());
        // A profile whose JSON is over 512 KiB once decompressed is refused too.
        ByteArrayOutputStream big = new ByteArrayOutputStream();
        // The padding alone passes 512 KiB once decompressed, while the gzip form stays small.
        try (GZIPOutputStream out = new GZIPOutputStream(big)) {
            out.write(("{\"name\":\"Big\",\"modules\":{},\"pad\":\"" + "x".repeat(512 * 1024) + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        game.minecraft().keyboardHandler.setClipboard("WELSARO1:" + Base64.getEncoder().encodeToString(big.toByteArray()));
        game.run("click 372 95");
        assertEquals(List.of("Default", "PvP", "PvP 2"), profiles.list());

        game.run("click 330 154"); // Use on PvP
        // Loading PvP again brings its saved Clock back on.
        assertTrue(clock.isEnabled());
        assertEquals("PvP", profiles.getActive());

        // A long name taken again is cut for its number: a cut that ends at a space keeps no double space.
        profiles.create("Hypixel Bedwars Solo Run");
        // The second create returns the name it chose: the long name is cut to make room for " 2",
        // and the trailing space left by the cut is dropped.
        assertEquals("Hypixel Bedwars Solo 2", profiles.create("Hypixel Bedwars Solo Run"));
        // list() is sorted, so the numbered copy comes before the original, because '2' sorts
        // before 'R'.
        assertEquals(List.of("Default", "Hypixel Bedwars Solo 2", "Hypixel Bedwars Solo Run", "PvP", "PvP 2"), profiles.list());
    }
}
