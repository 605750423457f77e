/*
 * Feeds server chat lines through the game's run command and checks what each chat module does to
 * them. run returns either "chat: " followed by the shown line, or "chat hidden". One game booted
 * offline serves every test, and each test joins its server first. Settings and modules changed
 * here outlive the test unless reset. Lines the mod sends go to the connection and are read back
 * through sent().
 */
package com.welsaro.g;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The chat modules, fed server lines through Fabric's chat events as the game delivers them. */
class ChatModulesTest {

    @TempDir
    static Path gameDir;

    private static Main game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.offline(gameDir, "Steve");
    }

    private static <M extends Module> M module(Class<M> type) {
        return Client.INSTANCE.getModuleManager().get(type);
    }

    private static List<String> sent() {
        return game.minecraft().player.connection.sent();
    }

    @Test
    void timestampsPrefixServerLines() {
        game.run("join server play.example.net:25565");
        ChatTimestamps timestamps = module(ChatTimestamps.class);
        timestamps.setEnabled(true);
        try {
            // The prefix is two-digit hours and minutes in brackets, for example [14:05] Welcome!;
            // the actual time is not checked.
            assertTrue(game.run("chat Welcome!").matches("chat: \\[\\d\\d:\\d\\d\\] Welcome!\n"));
        } finally {
            // Turned off in finally, so later tests see unprefixed lines.
            timestamps.setEnabled(false);
        }
    }

    @Test
    void lobbyJoinsAreHiddenOnHypixelOnly() {
        game.run("join server play.example.net:25565");
        assertEquals("chat: [MVP+] Notch joined the lobby!\n", game.run("chat [MVP+] Notch joined the lobby!"));
        game.run("join server mc.hypixel.net:25565");
        // Once the second server is joined the same line is hidden, while an ordinary line is
        // still shown.
        assertEquals("chat hidden\n", game.run("chat [MVP+] Notch joined the lobby!"));
        assertEquals("chat: Hello there\n", game.run("chat Hello there"));
    }

    @Test
    void aPlayerSayingYourNameGivesAToast() {
        game.run("join server play.example.net:25565");
        NotificationManager toasts = Client.INSTANCE.getNotificationManager();
        // Neither line may raise a toast: the first is the player's own line, and the second has
        // no <name> sender.
        game.run("chat <Steve> hello steve"); // your own line
        game.run("chat [SERVER] Steve has joined"); // not a player
        assertTrue(toasts.isEmpty());
        // The mention is matched regardless of case, and the line itself is still shown unchanged.
        assertEquals("chat: <Alex> hi steve!\n", game.run("chat <Alex> hi steve!"));
        assertFalse(toasts.isEmpty());
    }

    @Test
    void autoGgAndGlSpeakOnHypixelAndNotElsewhere() {
        // AutoGg is not enabled here, so the test relies on it being on by default; its delay is
        // set to 0 so the gg can go out within the two ticks below.
        AutoGl autoGl = module(AutoGl.class);
        autoGl.setEnabled(true);
        ((NumberSetting) module(AutoGg.class).getSetting("Delay (seconds)")).set(0.0);

        game.run("join server play.example.net:25565");
        game.run("chat The game starts in 1 second!");
        game.run("chat  1st Killer - Notch - 9");
        game.run("tick 2");
        // On the first server neither the start line nor the end line sends anything.
        assertEquals(List.of(), sent());

        game.run("join server mc.hypixel.net:25565");
        game.run("chat The game starts in 1 second!");
        // The gl goes out at once on the start line, before any tick.
        assertEquals(List.of("/ac gl"), sent());
        game.run("chat  1st Killer - Notch - 9");
        game.run("tick 2");
        assertEquals(List.of("/ac gl", "/ac gg"), sent());
        // A second end line inside the cooldown adds nothing to what was sent.
        game.run("chat  1st Killer - Notch - 9"); // another game's end inside the 10 s cooldown
        game.run("tick 2");
        assertEquals(List.of("/ac gl", "/ac gg"), sent());
        autoGl.setEnabled(false);
    }
}
