/*
 * The voice loop runs from two event handlers and one socket callback. onTick, once per game tick,
 * decides whether voice is active and in which group, refreshes the nearby snapshot, reopens the
 * microphone or speakers when the chosen device names change, and drains the microphone into
 * outgoing frames. receive filters each incoming frame by group and sender before writing it to a
 * playback line for that sender. The volatile fields and the lock on lines are what the threads
 * share. stop tears everything down whenever the module is off or voice is not allowed.
 */
package com.welsaro.g;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * The voice chat engine behind the {@link VoiceChat} module: captures the chosen
 * microphone, sends what you say over the Welsaro socket, and plays what others
 * say on the chosen speakers.
 *
 * <p>Audio is raw PCM, 48 kHz, mono, signed 16-bit little-endian, in frames of
 * 20 ms (960 samples). Each frame is one binary WebSocket message:</p>
 * <ul>
 *   <li>client to server: {@code [1 byte group][pcm]}, group 0 = nearby players,
 *   1 = party;</li>
 *   <li>server to client: {@code [16-byte sender uuid][1 byte group][pcm]}: the
 *   server puts the sender's uuid (most significant 8 bytes first, big-endian) in
 *   front of the frame as it came and passes it on to the other players who may
 *   hear it (group 1: the sender's party; group 0: the players on the same game
 *   server; passing it to every other player is also fine).</li>
 * </ul>
 * <p>A receiver plays a frame only when it talks to the same group and the sender
 * is in it: a member of its party, or one of the players near it in the world.</p>
 */
public final class VoiceManager {
    public static final AudioFormat FORMAT = new AudioFormat(48_000f, 16, 1, true, false);
    /** Bytes in one 20 ms frame. */
    public static final int FRAME = 1920;
    /** Blocks within which other players count as nearby. */
    public static final double RANGE = 48;
    /**
     * Group tags on the wire; proximity decides which one this client sends and accepts, never
     * both at once.
     */
    private static final int NEARBY = 0, PARTY = 1;
    /** How long after its last frame a player still shows as speaking. */
    private static final long SPEAKING_MILLIS = 300L;
    /** How long a player's playback line stays open after their last frame. */
    private static final long LINE_MILLIS = 5_000L;

    // Written on the game thread each tick, read by the socket thread and the HUD.
    private volatile boolean active;
    private volatile boolean proximity;
    /**
     * Replaced as a whole each tick and never changed in place, so a reader on another thread
     * always sees one complete snapshot.
     */
    private volatile Map<UUID, String> nearby = Collections.emptyMap();
    private volatile float volume = 1f;
    private volatile Mixer.Info speakers;
    /** Set when the speakers would not open; cleared when others are chosen. */
    private volatile boolean speakersFailed;

    private volatile boolean muted;
    private volatile boolean deafened;

    /**
     * Time of the last frame per uuid, used for the speaking display and for closing idle lines;
     * written from both capture and receive.
     */
    private final Map<UUID, Long> lastHeard = new ConcurrentHashMap<>();
    /** One playback line per speaking player, so voices mix; guarded by itself. */
    private final Map<UUID, SourceDataLine> lines = new HashMap<>();

    // Game thread only.
    private TargetDataLine mic;
    private String micName;
    private String speakerName;

    public boolean isActive() { return active; }

    public boolean isProximity() { return proximity; }

    public boolean isMuted() { return muted; }

    public boolean isDeafened() { return deafened; }

    public boolean isSpeaking(UUID uuid) {
        // A null uuid or one never heard counts as silent: heard 250 ms ago is speaking, 300 ms
        // ago is not.
        Long last = uuid == null ? null : lastHeard.get(uuid);
        return last != null && System.currentTimeMillis() - last < SPEAKING_MILLIS;
    }

    /** The players within {@link #RANGE} blocks, by uuid, as of the last tick. */
    public Map<UUID, String> getNearbyNames() { return nearby; }

    @Subscribe
    public void onKey(KeyEvent event) {
        VoiceChat module = Client.INSTANCE.getModuleManager().get(VoiceChat.class);
        // Toggles are ignored while a GUI is open or the module is off; each matching press flips
        // the state.
        if (event.isInGui() || module == null || !module.isEnabled()) return;
        if (module.isMuteKey(event.getKeyCode())) muted = !muted;
        if (module.isDeafenKey(event.getKeyCode())) deafened = !deafened;
    }

    @Subscribe
    public void onTick(EmptyEvent event) {
        VoiceChat module = Client.INSTANCE.getModuleManager().get(VoiceChat.class);
        Platform platform = Client.platform();
        boolean on = module != null && module.isEnabled();
        proximity = on && module.isProximity();
        // Proximity mode only needs the player to be in a world; party mode needs the party
        // manager's voice permission.
        active = on && (proximity ? platform.inWorld() : Client.INSTANCE.getPartyManager().isVoiceAllowed());
        if (!active) {
            stop();
            return;
        }
        nearby = proximity ? near(platform) : Collections.emptyMap();

        volume = module.outputVolume();
        // A new speaker choice closes every line, so later frames reopen on the new device, and it
        // clears the failure flag; otherwise only idle lines are closed.
        if (!module.outputDevice().equals(speakerName)) {
            speakerName = module.outputDevice();
            speakers = device(speakerName);
            speakersFailed = false;
            closeLines(true);
        } else {
            closeLines(false);
        }

        if (!module.inputDevice().equals(micName)) {
            closeMic();
            micName = module.inputDevice();
            try {
                Mixer.Info device = device(micName);
                mic = device == null ? AudioSystem.getTargetDataLine(FORMAT) : AudioSystem.getTargetDataLine(FORMAT, device);
                // Ten frames of buffer, 19200 bytes, about 200 ms of audio.
                mic.open(FORMAT, FRAME * 10);
                mic.start();
            } catch (Exception e) {
                // Tried again only once another microphone is chosen.
                Client.LOGGER.warn("Could not open microphone {}: {}", micName, e.toString());
                mic = null;
            }
        }
        if (mic != null) capture(module);
    }

    /** Reads what the microphone has captured, and sends the frames that should be heard. */
    private void capture(VoiceChat module) {
        // Push-to-talk is read only when voice activation is off, and mute overrides both.
        boolean talking = !muted && (module.isVoiceActivation() || module.isPushToTalkHeld());
        float gain = module.micGain();
        // The microphone is drained even while silent, so nothing stale goes out later.
        while (mic.available() >= FRAME) {
            // The spare leading byte holds the group tag, so the PCM is read straight into place
            // at offset 1.
            byte[] frame = new byte[FRAME + 1];
            mic.read(frame, 1, FRAME);
            // scale works in place, so the frame sent is the amplified one.
            float peak = scale(frame, 1, gain);
            // The activation level is compared with the amplified peak: a raw peak of 0.05 at gain
            // 2 gives 0.1 and passes a level of 0.08.
            if (!talking || module.isVoiceActivation() && peak < module.activationLevel()) continue;

            frame[0] = (byte) (proximity ? NEARBY : PARTY);
            Client.INSTANCE.getSocketManager().sendBinary(frame);
            UUID self = PlayerIds.self();
            // receive drops frames from self, so this is the only place the local player is marked
            // as speaking.
            if (self != null) lastHeard.put(self, System.currentTimeMillis());
        }
    }

    /** A frame from the server; played when its sender is someone this client talks to. */
    public void receive(ByteBuffer frame) {
        // Two longs, most significant first, form the uuid, then one byte gives the group; the
        // buffer is left positioned at the PCM.
        UUID from = new UUID(frame.getLong(), frame.getLong());
        int group = frame.get();
        if (!active || group != (proximity ? NEARBY : PARTY) || from.equals(PlayerIds.self())) return;
        // The sender must be in the last tick's nearby snapshot or a current party member,
        // matching the group this client speaks in.
        if (proximity ? !nearby.containsKey(from) : !Client.INSTANCE.getPartyManager().isMember(from)) return;

        // Recorded before the deafen and failure checks, so a deafened listener still sees who is
        // speaking.
        lastHeard.put(from, System.currentTimeMillis());
        if (deafened || speakersFailed) return;

        // Masking with ~1 drops an odd trailing byte, so only whole 16-bit samples are scaled and
        // written: 1921 remaining bytes become 1920.
        byte[] pcm = new byte[frame.remaining() & ~1];
        frame.get(pcm);
        scale(pcm, 0, volume);
        // The lock orders line creation and writes against closeLines and onPartyChanged, which
        // run from tick-side code.
        synchronized (lines) {
            SourceDataLine line = lines.get(from);
            try {
                // A sender's line is opened once and reused for their later frames until
                // closeLines or onPartyChanged closes it.
                if (line == null) {
                    Mixer.Info device = speakers;
                    line = device == null ? AudioSystem.getSourceDataLine(FORMAT) : AudioSystem.getSourceDataLine(FORMAT, device);
                    line.open(FORMAT, FRAME * 10);
                    line.start();
                    lines.put(from, line);
                }
            } catch (Exception e) {
                Client.LOGGER.warn("Could not open speakers {}: {}", speakerName, e.toString());
                // Returns without writing, so this frame is lost, and later frames stop at the
                // speakersFailed check before reaching the lock.
                speakersFailed = true;
                return;
            }
            // What does not fit in the line's buffer is dropped rather than holding up the socket.
            line.write(pcm, 0, Math.min(pcm.length, line.available() & ~1));
        }
    }

    /** Party voice stops with the party, and those who left are no longer heard. */
    public void onPartyChanged() {
        // In proximity mode party changes are ignored entirely.
        if (proximity) return;
        Party party = Client.INSTANCE.getPartyManager();
        // Only active is cleared here; the next tick sees the same permission, calls stop and
        // releases the devices.
        if (!party.isVoiceAllowed()) active = false;
        UUID self = PlayerIds.self();
        // The local player's entry is kept so their own speaking indicator survives party changes.
        lastHeard.keySet().removeIf(uuid -> !uuid.equals(self) && !party.isMember(uuid));
        synchronized (lines) {
            lines.entrySet().removeIf(e -> {
                if (party.isMember(e.getKey())) return false;
                e.getValue().close();
                return true;
            });
        }
    }

    private static Map<UUID, String> near(Platform platform) {
        LocalPlayer player = platform.player();
        if (player == null) return Collections.emptyMap();
        Map<UUID, String> out = new LinkedHashMap<>();
        for (OtherPlayer other : platform.otherPlayers()) {
            double dx = other.x - player.x(), dy = other.y - player.y(), dz = other.z - player.z();
            // Squared distances avoid a square root: 48 blocks allows up to 2304, so a player
            // offset by 30, 30 and 20 (900 + 900 + 400 = 2200) is in range.
            if (dx * dx + dy * dy + dz * dz <= RANGE * RANGE) out.put(other.uuid, other.name);
        }
        return Collections.unmodifiableMap(out);
    }

    /** The named device, or null (the system default) for "System Default" or a device that is gone. */
    private static Mixer.Info device(String name) {
        // Matched by exact name, first match wins; with no match the callers ask AudioSystem for
        // its default line.
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (info.getName().equals(name)) return info;
        }
        return null;
    }

    /**
     * Multiplies the 16-bit samples from {@code offset} on by {@code gain}, clipping at full
     * scale; returns the peak afterwards as a fraction of full scale.
     */
    private static float scale(byte[] pcm, int offset, float gain) {
        int peak = 0;
        for (int i = offset; i + 1 < pcm.length; i += 2) {
            // Builds a little-endian sample from an unsigned low byte and a sign-extended high
            // byte, narrowed to short: bytes 0xFF, 0xFF give -1.
            int sample = (short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8);
            // Clamping keeps loud input from wrapping: 20000 at gain 2 becomes 32767 instead of a
            // negative value.
            sample = Math.max(-32768, Math.min(32767, Math.round(sample * gain)));
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
            peak = Math.max(peak, Math.abs(sample));
        }
        // Dividing by 32768 gives exactly 1.0 for a clamped negative full-scale sample and just
        // under 1.0 for a positive one.
        return peak / 32768f;
    }

    /** Closes every playback line, or only those of players not heard for a while. */
    private void closeLines(boolean all) {
        synchronized (lines) {
            for (Iterator<Map.Entry<UUID, SourceDataLine>> it = lines.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<UUID, SourceDataLine> e = it.next();
                Long last = lastHeard.get(e.getKey());
                // With all false, a line heard 6 seconds ago closes and one heard 4 seconds ago
                // stays; a line with no lastHeard entry closes too.
                if (all || last == null || System.currentTimeMillis() - last > LINE_MILLIS) {
                    e.getValue().close();
                    it.remove();
                }
            }
        }
    }

    private void closeMic() {
        if (mic != null) mic.close();
        mic = null;
        // Clearing micName makes the next active tick treat the chosen input as new and open it
        // again.
        micName = null;
    }

    private void stop() {
        closeMic();
        closeLines(true);
        // Clearing speakerName makes the next active tick look the output mixer up again and reset
        // speakersFailed.
        speakerName = null;
        nearby = Collections.emptyMap();
        // This also drops the local player's entry, so no one shows as speaking while voice is
        // off.
        lastHeard.clear();
    }
}
