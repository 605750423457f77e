/*
 * Shows the current track from the shared Spotify client, and forwards three bound keys to
 * play/pause, next and previous. The element's own enable state switches the client on and off.
 * shown() picks the track under the paused-track setting. render draws that track through draw;
 * renderDummy draws it too or, with none, a placeholder about the connection state. draw lays out
 * cover, title, state icon, artist and, when a duration is known, a progress bar sized from
 * getHeight.
 */
package com.welsaro.g;

import java.util.Locale;

/**
 * The Spotify HUD: the song you're playing - cover, title, artist and a progress bar - with keybinds to
 * play/pause, skip or go back.
 *
 * <p>Keys don't do anything while a screen is open, so they won't fire while you're typing in chat.
 */
public class SpotifyHud extends HudElement {
    private static final int GREEN = 0xff1db954;
    private static final int WIDTH = 160;
    private static final int COVER = 34;

    /**
     * The label is computed from the client's state on each read, so it moves through Connect,
     * waiting and Disconnect without the setting being rebuilt. Its action toggles the connection.
     */
    private final ButtonSetting account = register(new ButtonSetting("Account",
            () -> spotify().isConnecting() ? "Waiting for browser..."
                    : spotify().isConnected() ? "Disconnect" : "Connect Spotify",
            () -> {
                if (spotify().isConnected()) spotify().disconnect();
                else spotify().connect();
            }));
    private final BooleanSetting showCover = register(new BooleanSetting("Album Cover", true));
    private final BooleanSetting showProgress = register(new BooleanSetting("Progress Bar", true));
    private final BooleanSetting showPaused = register(new BooleanSetting("Show When Paused", true));
    private final BooleanSetting textShadow = register(new BooleanSetting("Text Shadow", false));
    private final ColorSetting backgroundColor = register(new ColorSetting("Background Color", 0x8f000000));
    private final ColorSetting barColor = register(new ColorSetting("Bar Color", GREEN));
    private final KeySetting playPauseKey = register(new KeySetting("Play/Pause Key", -1));
    private final KeySetting nextKey = register(new KeySetting("Next Key", -1));
    private final KeySetting previousKey = register(new KeySetting("Previous Key", -1));

    public SpotifyHud() {
        super("Spotify", "Shows the song you're playing on Spotify, with controls", 0.01f, 0.45f);
        setClientFeature();
        setIcon('\uEABD');
    }

    private static SpotifyClient spotify() {
        return Client.INSTANCE.getSpotifyManager();
    }

    @Override
    public void onEnable() {
        // Enabling the element makes the client active; disabling it makes the client inactive
        // again.
        spotify().setActive(true);
    }

    @Override
    public void onDisable() {
        spotify().setActive(false);
    }

    @Subscribe
    public void onKeyPress(KeyEvent event) {
        if (event.isInGui()) return; // don't steal keystrokes while typing
        int key = event.getKeyCode();
        // The checks run as else-if, so one press triggers at most one action (play/pause first)
        // if keys share a code.
        if (playPauseKey.isBound() && key == playPauseKey.get()) spotify().playPause();
        else if (nextKey.isBound() && key == nextKey.get()) spotify().next();
        else if (previousKey.isBound() && key == previousKey.get()) spotify().previous();
    }

    /** The track to show, or null when there's nothing to show under the user's settings. */
    private SpotifyClient.Track shown() {
        SpotifyClient.Track track = spotify().getTrack();
        // A paused track is hidden unless Show When Paused is on.
        return track != null && (track.playing || showPaused.get()) ? track : null;
    }

    private boolean cover() {
        return showCover.get();
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        // With a cover the height is 42 (4 + 34 + 4), whether or not the bar shows. Without a
        // cover it is 38 with the bar and 26 without.
        return cover() ? 42 : showProgress.get() ? 38 : 26;
    }

    @Override
    public void render(float partialTicks) {
        SpotifyClient.Track track = shown();
        // With nothing to show, render draws nothing at all, not even the background.
        if (track != null) draw(track.title, track.artist, track.coverUrl, track.progress(), track.durationMs, track.playing);
    }

    @Override
    public void renderDummy(float partialTicks) {
        SpotifyClient.Track track = shown();
        if (track != null) {
            // A real track is drawn exactly as in game, so the editor preview matches it.
            render(partialTicks);
            return;
        }
        // In the editor, show something useful instead of a blank box.
        SpotifyClient spotify = spotify();
        // Placeholders pass duration 0, which keeps the progress bar off.
        if (!spotify.isConnected()) draw("Not connected", "Connect in the Spotify mod's settings", null, 0, 0, false);
        else draw("Nothing playing", "Start a song on Spotify", null, 0, 0, false);
    }

    private void draw(String title, String artist, String coverUrl, long progress, long duration, boolean playing) {
        int width = getWidth();
        int height = getHeight();
        Draw.drawRoundedRect(0, 0, width, height, HudStyle.radius(), backgroundColor.get());

        float textX = 6;
        if (cover()) {
            float size = COVER;
            Texture texture = Textures.get(coverUrl);
            // If no texture comes back for the cover URL, a dark square with the element's icon
            // stands in.
            if (texture != null) Draw.drawTexture(texture, 4, 4, size, size);
            else {
                Draw.drawRoundedRect(4, 4, size, size, 3, 0xff1a1a1a);
                Fonts.icons(14).drawIcon('\uEABD', 4 + size / 2, 4 + size / 2, GREEN);
            }
            // With a cover, text starts at x 44: the cover spans x 4 to 38, followed by a 6-pixel
            // margin.
            textX = size + 10;
        }
        // With a cover this is 160 - 44 - 6 = 110. The title is trimmed to 100 to stay clear of
        // the state icon at width - 8.
        int textWidth = (int) (width - textX - 6);
        boolean shadow = textShadow.get();

        if (cover()) Text.draw(Text.trim(title, textWidth - 10), textX, 7, 0xffffffff, shadow);
        else Text.draw(Text.trim(title, textWidth - 10), textX, 5, 0xffffffff, shadow);
        // Play/pause state next to the title.
        Fonts.icons(7).drawIcon(playing ? '\uED46' : '\uEA70', width - 8, (cover() ? 7 : 5) + 4, playing ? GREEN : 0xff9a9a9a);
        // The artist is drawn at 0.8 scale, so its trim width is divided by 0.8: 110 becomes 137
        // unscaled pixels.
        Text.drawScaled(Text.trim(artist, (int) (textWidth / 0.8f)), textX, (cover() ? 7 : 5) + 11, 0.8f, 0xffb3b3b3, shadow);

        if (showProgress.get() && duration > 0) {
            float barX = textX;
            float barWidth = width - barX - 6;
            float barY = height - 8;
            Draw.drawRoundedRect(barX, barY, barWidth, 2.5f, 1.25f, 0x40ffffff);
            // The filled part is at least 2.5 pixels, one full rounded cap, so zero progress still
            // shows a dot.
            Draw.drawRoundedRect(barX, barY, Math.max(2.5f, barWidth * progress / duration), 2.5f, 1.25f, barColor.get());
            String elapsed = time(progress) + " / " + time(duration);
            // The time text is right-aligned 6 pixels from the edge using its 0.65-scaled width,
            // just above the bar.
            Text.drawScaled(elapsed, width - 6 - Text.getWidth(elapsed) * 0.65f, barY - 7, 0.65f, 0xff9a9a9a, false);
        }
    }

    private static String time(long millis) {
        // Minutes aren't wrapped into hours: 125000 ms gives "2:05" and 3725000 ms gives "62:05".
        long seconds = millis / 1000;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
