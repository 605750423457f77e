/*
 * Checks chat hotkeys, quickplay and dot-commands on a joined server, with a signed-in session set
 * up by WithServices. Keys go in through Hooks.tap. Chat lines go through say, which runs the chat
 * handler first and sends to the server only if the handler didn't cancel. sent() then shows
 * exactly what reached the server connection.
 */
package com.welsaro.g;

import com.welsaro.client.v1_21.mixin.ClientPacketListenerMixin;
import com.welsaro.client.v1_21.mixin.Hooks;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The chat hotkeys and dot-commands on a server, signed in to the backend stand-in; keys go in as the game gets them. */
class ChatKeysAndCommandsTest extends WithServices {

    private static List<String> sent() {
        return Minecraft.getInstance().player.connection.sent();
    }

    /** The player sends a chat line: ClientPacketListenerMixin's call at HEAD, then the game's sendChat unless it cancelled. */
    private static void say(String message) {
        // Cancellable, so the handler can swallow the line; only an uncancelled line reaches
        // sendChat.
        CallbackInfo ci = new CallbackInfo("sendChat", true);
        Hooks.call(new ClientPacketListenerMixin() { }, "welsaro$chatCommands", message, ci);
        if (!ci.isCancelled()) Minecraft.getInstance().player.connection.sendChat(message);
    }

    @Test
    void autoTextKeySendsItsMessageOncePerSecond() {
        AutoText autoText = Client.INSTANCE.getModuleManager().get(AutoText.class);
        ((KeySetting) autoText.getSetting("Key 1")).set(KeyCodes.X);
        autoText.setEnabled(true);
        Game.main.run("join server play.example.net:25565");
        Hooks.tap(KeyCodes.X);
        Hooks.tap(KeyCodes.X);
        // Two taps in quick succession send the bound message only once, which shows the
        // once-per-second limit.
        assertEquals(List.of("/l"), sent());
    }

    @Test
    void quickplayRequeuesTheModeLocrawFoundAndJoinsFromItsMenu() {
        Game.main.run("join server mc.hypixel.net:25565");
        // Joining sends a /locraw request; waiting for it makes the reply below arrive after the
        // request.
        Game.until("/locraw", () -> sent().contains("/locraw"));
        // The mod consumes the JSON reply rather than showing it.
        assertTrue(Game.main.run("chat {\"server\":\"mini12\",\"gametype\":\"SKYWARS\",\"mode\":\"solo_normal\"}").startsWith("chat hidden\n"));
        Hooks.tap(KeyCodes.R);
        Hooks.tap(KeyCodes.N);
        Game.click(160, 93); // the first mode of the first game
        // Three lines in order: the request made on join, then the requeue of the mode the reply
        // named, then the mode chosen by the click.
        assertEquals(List.of("/locraw", "/play solo_normal", "/play " + Games.GAMES.get(0).modes.get(0).id), sent());
    }

    @Test
    void dotCommandsGoToTheBackendAndNeverToTheServer() throws Exception {
        Game.main.run("join server play.example.net:25565");
        Peer bob = new Peer(Game.BACKEND.port(), "Bob");
        try {
            say(".friend Bob");
            // The .friend line reached the backend: Bob sees an incoming request from this player.
            bob.await("friends", data -> data.get("incoming").toString().contains("Steve"));
            say(".welsaro help");
            Game.until("the command's answer", () -> Game.shows(Fonts.regular(6.5F), "Commands: help, online"));
            say(".hello");
            // Only the unknown .hello reached the server; the two lines the mod handled never did.
            assertEquals(List.of(".hello"), sent());
        } finally {
            bob.close();
        }
    }
}
