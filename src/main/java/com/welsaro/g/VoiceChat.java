/*
 * Combines the voice chat settings with a HUD element that lists who is talking. The getters give
 * other code the settings either as raw values or as factors scaled from percentages. rows()
 * rebuilds the speaker list from live voice state on every call. getWidth, getHeight and render
 * each call it again, so size and drawing reflect the state at the moment of each call.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.lwjgl.glfw.GLFW;

/*
 * Voice chat: who you talk to (Nearby Players vs your Party) and how the mic
 * activates, plus the HUD element that shows who's talking.
 */
public class VoiceChat extends HudElement {
    /**
     * Pixel height of one row; each box is drawn 2 px shorter, which leaves a gap between rows.
     */
    private static final int ROW = 14;

    private final ModeSetting talkTo = register(new ModeSetting("Talk To", "Nearby Players", "Nearby Players", "Party Only"));

    private final ModeSetting mode = register(new ModeSetting("Mode", "Push to Talk", "Push to Talk", "Voice Activation"));

    private final KeySetting talkKey = register(new KeySetting("Push to Talk Key", GLFW.GLFW_KEY_V));
    private final KeySetting muteKey = register(new KeySetting("Mute Key", -1));
    private final KeySetting deafenKey = register(new KeySetting("Deafen Key", -1));

    /**
     * The choice lists come from AudioDevices, and both device settings default to "System
     * Default".
     */
    private final ModeSetting inputDevice = register(new ModeSetting("Microphone", "System Default", AudioDevices::inputs));
    private final ModeSetting outputDevice = register(new ModeSetting("Speakers", "System Default", AudioDevices::outputs));

    /**
     * Stored as a percentage from 0 to 200; micGain divides by 100, so 150 becomes a factor of
     * 1.5.
     */
    private final NumberSetting micVolume = register(new NumberSetting("Microphone Volume", 100, 0, 200, 5));
    private final NumberSetting outputVolume = register(new NumberSetting("Voice Volume", 100, 0, 200, 5));
    /**
     * Divided by 100 in activationLevel, so the default of 12 becomes 0.12 of full scale.
     */
    private final NumberSetting activation = register(new NumberSetting("Activation Level", 12, 1, 100, 1));

    private final BooleanSetting showSpeakers = register(new BooleanSetting("Show Who's Talking", true));

    public VoiceChat() {
        super("Voice Chat", "Talk to players near you or your party (push-to-talk: V)", Category.MISC, 0.005F, 0.4F);
        setClientFeature();
        setIcon('\uEAF0');
        setDefaultEnabled(true);

        // Only the settings that apply to the chosen mode
        talkKey.visibleWhen(() -> mode.is("Push to Talk"));
        // This only controls visibility; the hidden settings keep their values and their getters
        // still return them.
        activation.visibleWhen(() -> mode.is("Voice Activation"));
    }

    public boolean isProximity() { return talkTo.is("Nearby Players"); }

    public boolean isVoiceActivation() { return mode.is("Voice Activation"); }

    public boolean isPushToTalkHeld() {
        Platform p = Client.platform();
        // Returns false when the key is unbound or any screen is open; it does not consult the
        // mode setting.
        return talkKey.isBound() && !p.isScreenOpen() && p.isKeyDown(talkKey.get());
    }

    /**
     * A key bound to the default -1 is unbound, so it never matches any key code.
     */
    public boolean isMuteKey(int keyCode) { return muteKey.isBound() && muteKey.get() == keyCode; }

    public boolean isDeafenKey(int keyCode) { return deafenKey.isBound() && deafenKey.get() == keyCode; }

    public String inputDevice() { return inputDevice.get(); }

    public String outputDevice() { return outputDevice.get(); }

    /** Microphone gain as a 0..2 linear factor. */
    public float micGain() { return micVolume.getFloat() / 100f; }

    /** Playback volume as a 0..2 linear factor. */
    public float outputVolume() { return outputVolume.getFloat() / 100f; }

    /** Activation threshold as a fraction of full scale. */
    public float activationLevel() { return activation.getFloat() / 100f; }

    /**
     * One displayed line; render draws a head only when uuid is non-null.
     */
    private static final class Row {
        public final UUID uuid;
        public final String name;

        public Row(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }
    }

    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();

        // In the HUD editor, preview with your own row
        if (isEditorOpen()) {
            // The editor preview always shows one row, ignoring showSpeakers and voice state, and
            // falls back to "You" when there is no session.
            UUID self = PlayerIds.self();
            rows.add(new Row(self, Client.platform().session() != null ? Client.platform().session().getName() : "You"));
            return rows;
        }

        VoiceManager voice = Client.INSTANCE.getVoiceManager();
        // With the setting off or voice inactive, the list is empty and render draws no rows.
        if (!showSpeakers.get() || !voice.isActive()) return rows;

        // Party mode: list members who are speaking
        if (!voice.isProximity()) {
            // Party mode is decided by the voice manager's isProximity, not by this module's Talk
            // To setting.
            for (Party.Member m : Client.INSTANCE.getPartyManager().getMembers()) {
                if (voice.isSpeaking(m.uuid)) rows.add(new Row(m.uuid, m.name));
            }
            return rows;
        }

        // Nearby Players: yourself first, then nearby players who are speaking
        UUID self = PlayerIds.self();
        // Your own row needs a session for its name; without one, you are left out even while
        // speaking.
        if (voice.isSpeaking(self) && Client.platform().session() != null) {
            rows.add(new Row(self, Client.platform().session().getName()));
        }
        // Nearby speakers follow the map's iteration order.
        for (Map.Entry<UUID, String> e : voice.getNearbyNames().entrySet()) {
            if (voice.isSpeaking(e.getKey())) rows.add(new Row(e.getKey(), e.getValue()));
        }
        return rows;
    }

    @Override
    public int getWidth() {
        // Example: names 25 and 60 px wide give max(40, 60) = 60, plus 30 = 90.
        int width = 40; // Minimum width
        for (Row row : rows()) width = Math.max(width, Text.getWidth(row.name));

        return width + 30; // head + gaps + talking dot
    }

    @Override
    public int getHeight() {
        // Zero rows still reserve one row of height (14), and three rows give 42.
        return Math.max(ROW, rows().size() * ROW);
    }

    @Override
    public void render(float partialTicks) {
        VoiceManager voice = Client.INSTANCE.getVoiceManager();
        List<Row> rows = rows();

        // getWidth builds the row list again, so the width comes from a fresh call to rows().
        int width = getWidth();
        int y = 0;
        for (Row row : rows) {
            Draw.drawRoundedRect(0, y, width, ROW - 2, HudStyle.radius(), 0x6F000000);

            if (row.uuid != null) Draw.drawHead(row.uuid, 2, y + 1, 10);
            Text.draw(row.name, 16, y + 2, -1, true);

            // Talking dot on the right
            Fonts.icons(7).drawIcon('\uEAF0', width - 7, y + 6, 0xFF3DDC84);

            y += ROW;
        }

        // No one talking: show an icon if you've muted or deafened yourself
        if (rows.isEmpty() && voice.isActive() && (voice.isMuted() || voice.isDeafened())) {
            // When you are both deafened and muted, the deafened icon takes priority.
            int icon = voice.isDeafened() ? 0xED1D : 0xED16; // deafened : muted
            Fonts.icons(9).drawIcon((char) icon, 7, 7, 0xFFE5484D);
        }
    }
}
