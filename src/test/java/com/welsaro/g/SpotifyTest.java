/*
 * Walks Spotify through sign-in, display and playback control, with the web services from
 * WithServices. Pressing Account opens the authorize URL, and the test then follows that URL
 * itself through WebServices.browse so that the redirect reaches the client's local callback port.
 * Once a track has arrived, the widget's text is checked in a world. The play/pause key is then
 * tapped twice: on a free account it only shows a toast, and on Premium it must pause both Spotify
 * and the widget.
 */
package com.welsaro.g;

import com.welsaro.client.v1_21.mixin.Hooks;

import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.Socket;

import stub.web.WebServices;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Connecting Spotify from the widget's settings, the widget's track and its play/pause key (Premium only). */
class SpotifyTest extends WithServices {
    @Test
    void connectShowTheTrackAndPause() throws Exception {
        SpotifyHud hud = Client.INSTANCE.getModuleManager().get(SpotifyHud.class);
        SpotifyClient spotify = Client.INSTANCE.getSpotifyManager();
        hud.setEnabled(true);
        ((ButtonSetting) hud.getSetting("Account")).press();
        Game.until("the Spotify sign-in page", () -> Game.opened().stream().anyMatch(url -> url.startsWith("https://accounts.spotify.com/authorize")));
        String authorize = Game.opened().stream().filter(url -> url.startsWith("https://accounts.spotify.com/")).findFirst().orElseThrow();
        // A connection that sends nothing, ahead of the browser's, is dropped after its 10 seconds and the wait goes on.
        try (Socket silent = new Socket(InetAddress.getLoopbackAddress(), SpotifyClient.CALLBACK_PORT)) {
            // browse runs while the silent socket is still open, so the callback server must give
            // up on that socket and then serve the browser's request for this page to appear.
            assertTrue(WebServices.browse(authorize).contains("Spotify is connected"));
        }
        // The first track arrives after the sign-in page has been served, so it is polled for
        // rather than read at once.
        Game.until("the track", () -> spotify.getTrack() != null);
        String title = Game.WEB.currentlyPlaying().getAsJsonObject("item").get("name").getAsString();

        // The widget, drawn with the game's font.
        ((ModeSetting) Client.INSTANCE.getModuleManager().get(HudStyle.class).getSetting("Font")).set("Minecraft");
        Game.main.run("join singleplayer World");
        // The hud command's output must contain the current title from Game.WEB, in quotes.
        assertTrue(Game.main.run("hud").contains("\"" + title + "\""), "the widget shows " + title);
        assertTrue(spotify.getTrack().playing);

        ((KeySetting) hud.getSetting("Play/Pause Key")).set(80); // P
        // A free account's playback can't be controlled: the key gets the Premium toast.
        Hooks.tap(80);
        Game.until("the Premium toast", () -> Game.shows(Fonts.regular(6.5F), "Spotify only lets Premium accounts control playback."));
        // Spotify's own state is still playing, which shows the free-account press changed nothing
        // there.
        assertTrue(Game.WEB.currentlyPlaying().get("is_playing").getAsBoolean());
        // The widget flipped its icon at once; the next poll puts it back.
        Game.until("the widget to show it playing again", () -> spotify.getTrack().playing);

        Game.WEB.setPremium(true);
        Hooks.tap(80);
        // A poll already under way may bring back the old state; the next one corrects it.
        Game.until("Spotify and the widget to pause", () -> !Game.WEB.currentlyPlaying().get("is_playing").getAsBoolean()
                && !spotify.getTrack().playing);
    }
}
