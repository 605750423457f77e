/*
 * Boots the game with a local backend on a free port and a local Discord listener, then ticks the
 * game until the listener's activity shows the expected details. tickUntil is the only wait: it
 * ticks and polls until the details match or 30 seconds pass. It returns the last activity either
 * way, so a timeout shows up as a failed assertion on what was actually shown.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.backend.Backend;
import stub.discord.DiscordStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Rich Presence as the Discord module sets it, read back from the stand-in Discord client that
 * listens in the runtime directory (the test run sets XDG_RUNTIME_DIR); the backend stand-in's
 * client config names the Discord application.
 */
class DiscordPresenceTest {
    @TempDir
    static Path gameDir;

    private static Backend backend;
    private static DiscordStandIn discord;
    private static Main game;

    @BeforeAll
    static void boot() throws Exception {
        backend = new Backend();
        // Port 0 lets the backend pick a free port, and start returns the port it bound.
        System.setProperty("welsaro.server", "ws://localhost:" + backend.start(0));
        // XDG_RUNTIME_DIR must be set, since Path.of throws on null.
        discord = new DiscordStandIn(Path.of(System.getenv("XDG_RUNTIME_DIR")));
        game = Main.boot(gameDir, "Steve");
    }

    @AfterAll
    static void stop() throws Exception {
        discord.close();
        backend.stop();
    }

    /** Ticks the game until the stand-in's activity has the wanted details (null: none set). */
    private static JsonObject tickUntil(String details) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000L; // a failed connect is retried after 20 s
        JsonObject activity = discord.activity();
        while (System.currentTimeMillis() < deadline) {
            game.run("tick");
            activity = discord.activity();
            String shown = activity == null || !activity.has("details") ? null : activity.get("details").getAsString();
            // Given null, the wait ends only once the activity is gone. Otherwise the details
            // string must match exactly, and an activity without details counts as no match.
            if (details == null ? activity == null : details.equals(shown)) break;
            Thread.sleep(100);
        }
        // This may be the last activity seen before the deadline rather than a matching one.
        return activity;
    }

    @Test
    void theActivityNamesTheServerAsListedAndGoesWhenTheModuleIsOff() throws Exception {
        Discord module = Client.INSTANCE.getModuleManager().get(Discord.class);
        game.run("join server play.example.net");

        JsonObject activity = tickUntil("On play.example.net");
        assertNotNull(activity, "Discord shows an activity");
        assertEquals("On play.example.net", activity.get("details").getAsString());
        assertEquals("Minecraft 26.3", activity.get("state").getAsString());

        // A server the backend lists shows under its listed name; "Show Server" off hides it.
        game.run("join server localhost:25565");
        assertEquals("On This Machine", tickUntil("On This Machine").get("details").getAsString());
        ((BooleanSetting) module.getSetting("Show Server")).set(false);
        // With Show Server off, the details fall back to the generic multiplayer text; the setting
        // stays off after this test.
        assertEquals("Playing multiplayer", tickUntil("Playing multiplayer").get("details").getAsString());

        module.setEnabled(false);
        // Once the module is off the activity is cleared, and tickUntil(null) waits for exactly
        // that.
        assertNull(tickUntil(null), "turning the module off clears the activity");
    }
}
