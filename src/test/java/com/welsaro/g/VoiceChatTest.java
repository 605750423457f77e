package com.welsaro.g;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;
import com.welsaro.client.v1_21.mixin.Hooks;

import net.minecraft.client.main.Main;
import net.minecraft.client.player.AbstractClientPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stub.audio.StandInAudio;
import stub.backend.Backend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Voice chat between this client (Alice, booted in the game) and another player (Bob) on the same
 * server, through the backend stand-in, the stand-in microphone and speakers.
 */
class VoiceChatTest {
    /**
     * A name-based uuid, so Bob has the same id on every run and in every message below.
     */
    private static final UUID BOB = UUID.nameUUIDFromBytes("Peer:Bob".getBytes());
    private static final String SERVER = "play.example.net:25565";
    /**
     * Deafen uses the key code right after R, so neither key collides with V, the push-to-talk
     * key.
     */
    private static final int MUTE = KeyCodes.R, DEAFEN = KeyCodes.R + 1;

    @TempDir
    static Path gameDir;

    private static Backend backend;
    private static Main game;
    private static Bob bob;
    private static UUID alice;
    private static VoiceChat module;
    private static VoiceManager voice;
    /**
     * An instance field: each test gets a new Bob entity from joinWithBobNearby.
     */
    private AbstractClientPlayer bobInWorld;

    /** The other player: a Peer that says it is on SERVER and keeps the voice frames it gets. */
    static final class Bob extends Peer {
        /**
         * Filled from onMessage while the test thread reads and clears it, hence a copy-on-write
         * list.
         */
        final List<byte[]> heard = new CopyOnWriteArrayList<>();

        Bob(int port) throws InterruptedException {
            super(port, "Bob");
            JsonObject data = new JsonObject();
            data.addProperty("state", "ingame");
            data.addProperty("server", SERVER);
            // Bob reports being in game on SERVER as soon as he connects, before any frame is
            // exchanged.
            send("presence", data);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // The bytes are copied out of the buffer, so each kept frame is independent of the
            // buffer that held it.
            byte[] frame = new byte[bytes.remaining()];
            bytes.get(frame);
            heard.add(frame);
        }
    }

    @BeforeAll
    static void boot() throws Exception {
        backend = new Backend();
        // start(0) returns the port the backend listens on. The client is pointed at that port
        // below.
        int port = backend.start(0);
        // Must be set before Main.boot, which is when the client reads where the backend is.
        System.setProperty("welsaro.server", "ws://localhost:" + port);
        game = Main.boot(gameDir, "Alice");
        alice = game.minecraft().getUser().getProfileId();
        voice = Client.INSTANCE.getVoiceManager();
        module = Client.INSTANCE.getModuleManager().get(VoiceChat.class);
        ((ModeSetting) module.getSetting("Microphone")).set("Stand-in Microphone");
        ((ModeSetting) module.getSetting("Speakers")).set("Stand-in Speakers");
        ((KeySetting) module.getSetting("Mute Key")).set(MUTE);
        ((KeySetting) module.getSetting("Deafen Key")).set(DEAFEN);

        // Bob connects after Alice's game is up and her voice settings are in place.
        bob = new Bob(port);
        long deadline = System.currentTimeMillis() + 10_000L;
        while (!Client.INSTANCE.getSocketManager().isAuthenticated() && System.currentTimeMillis() < deadline) Thread.sleep(20);
        assertTrue(Client.INSTANCE.getSocketManager().isAuthenticated(), "Alice signed in");
    }

    @AfterAll
    static void stop() throws Exception {
        bob.closeBlocking();
        backend.stop();
    }

    /** Alice joins SERVER at 0 64 0 with Bob 10 blocks away. */
    @BeforeEach
    void joinWithBobNearby() {
        // Each test rejoins SERVER and puts Alice at a known place.
        game.run("join server " + SERVER);
        game.minecraft().player.setPos(0, 64, 0);
        bobInWorld = new AbstractClientPlayer(new GameProfile(BOB, "Bob")) { };
        bobInWorld.setPos(10, 64, 0);
        game.minecraft().level.addEntity(bobInWorld);
        // One tick so the client notices Bob, 10 blocks away, before the test begins.
        game.run("tick");
        // Clears audio and frames left over from joining, so tests count only what they cause.
        StandInAudio.clearPlayed();
        bob.heard.clear();
    }

    @AfterEach
    void reset() {
        // Releases V in case push-to-talk left it held.
        game.run("release 86");
        // Mute and deafen are toggles, so a second tap turns them off.
        if (voice.isMuted()) Hooks.tap(MUTE);
        if (voice.isDeafened()) Hooks.tap(DEAFEN);
        module.getSetting("Mode").reset();
        module.getSetting("Talk To").reset();
        // An empty state ends any party set up by a test.
        Client.INSTANCE.getPartyManager().onState(new JsonObject());
        // Back to 0.5, the level the tests assume for normal speech.
        StandInAudio.setMicLevel(0.5f);
    }

    /** Ticks until Bob has a frame, at most 5 s. */
    private static void tickUntilBobHears() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5_000L;
        // Ticks every 50 ms for up to 5 s, stopping at the first frame Bob receives.
        while (bob.heard.isEmpty() && System.currentTimeMillis() < deadline) {
            game.run("tick");
            Thread.sleep(50);
        }
        assertFalse(bob.heard.isEmpty(), "Bob hears Alice");
    }

    /** Ticks for 300 ms, then waits as long again for frames on their way. */
    private static void tickAWhile() throws InterruptedException {
        // Six ticks 50 ms apart make 300 ms of capture. The extra 300 ms lets frames already sent
        // reach Bob before the caller checks.
        for (int i = 0; i < 6; i++) {
            game.run("tick");
            Thread.sleep(50);
        }
        Thread.sleep(300);
    }

    @Test
    void talkingSendsFramesAndMutingStopsThem() throws Exception {
        game.run("hold 86"); // V, push to talk
        tickUntilBobHears();
        // The uuid is read as two longs (most significant bits first), then the group byte. What
        // remains must be exactly one PCM frame.
        ByteBuffer frame = ByteBuffer.wrap(bob.heard.get(0));
        assertEquals(alice, new UUID(frame.getLong(), frame.getLong()));
        assertEquals(0, frame.get()); // nearby players
        assertEquals(VoiceManager.FRAME, frame.remaining());
        assertTrue(voice.isSpeaking(alice));

        Hooks.tap(MUTE);
        assertTrue(voice.isMuted());
        // Frames sent before the mute may still be in flight. Waiting before clearing keeps them
        // from failing the empty check.
        Thread.sleep(300); // frames already on their way
        bob.heard.clear();
        tickAWhile();
        assertTrue(bob.heard.isEmpty(), "a muted player sends nothing");
    }

    @Test
    void voiceActivationSendsOnlyAboveTheLevel() throws Exception {
        ((ModeSetting) module.getSetting("Mode")).set("Voice Activation");
        // 0.05 is below the 12 % activation level, so nothing must be sent. 0.5 is above it.
        StandInAudio.setMicLevel(0.05f); // under the 12 % activation level
        tickAWhile();
        assertTrue(bob.heard.isEmpty(), "quiet input is not sent");
        StandInAudio.setMicLevel(0.5f);
        tickUntilBobHears();
    }

    /** Bob says the frame through the backend until Alice shows him as speaking. */
    private static void bobSpeaks(byte[] pcm) throws Exception {
        // The first byte stays 0, the nearby group, and the PCM follows it.
        byte[] frame = new byte[1 + pcm.length];
        System.arraycopy(pcm, 0, frame, 1, pcm.length);
        long deadline = System.currentTimeMillis() + 5_000L;
        // Resends every 50 ms until Alice marks Bob as speaking, for at most 5 s.
        while (!voice.isSpeaking(BOB) && System.currentTimeMillis() < deadline) {
            bob.send(frame);
            Thread.sleep(50);
        }
        assertTrue(voice.isSpeaking(BOB), "Bob shows as speaking");
    }

    private static byte[] pcm() {
        byte[] pcm = new byte[VoiceManager.FRAME];
        // A changing byte pattern, so a shifted or cut frame fails the comparison. For example, i
        // = 37 gives 259, which is 3 as a byte.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * 7);
        return pcm;
    }

    @Test
    void aReceivedFrameIsPlayedAndMarksItsSpeaker() throws Exception {
        byte[] pcm = pcm();
        bobSpeaks(pcm);
        byte[] played = StandInAudio.played();
        // bobSpeaks may send more than once, so several copies can be played. Only whole frames
        // may appear.
        assertTrue(played.length >= pcm.length && played.length % pcm.length == 0, "whole frames played");
        assertArrayEquals(pcm, Arrays.copyOf(played, pcm.length)); // at 100 % volume, as sent
    }

    @Test
    void deafenedPlaysNothing() throws Exception {
        Hooks.tap(DEAFEN);
        assertTrue(voice.isDeafened());
        bobSpeaks(pcm());
        // Gives a frame that was received some time to be played before the test checks that
        // nothing was.
        Thread.sleep(200);
        assertEquals(0, StandInAudio.played().length);
    }

    private static ByteBuffer from(UUID sender, int group, byte[] pcm) {
        // 17 is 16 bytes of uuid plus the group byte. flip() sets the buffer to be read from its
        // start.
        return ByteBuffer.allocate(17 + pcm.length).putLong(sender.getMostSignificantBits())
                .putLong(sender.getLeastSignificantBits()).put((byte) group).put(pcm).flip();
    }

    @Test
    void partyOnlyHearsThePartyAloneWhileItLasts() {
        SocketManager socket = Client.INSTANCE.getSocketManager();
        Party party = Client.INSTANCE.getPartyManager();
        ((ModeSetting) module.getSetting("Talk To")).set("Party Only");
        // A party led by Bob, with Bob and Alice as members and voice on.
        party.onState(JsonParser.parseString("{\"id\":\"p1\",\"leader\":\"" + BOB + "\",\"voice\":true,\"members\":["
                + "{\"uuid\":\"" + BOB + "\",\"name\":\"Bob\"},{\"uuid\":\"" + alice + "\",\"name\":\"Alice\"}]}").getAsJsonObject());
        game.run("tick");
        // One tick lets the voice manager take up the party before frames arrive.
        assertTrue(voice.isActive());

        byte[] pcm = pcm();
        // In Party Only mode, both frames must be dropped: one is for the nearby group and the
        // other comes from someone outside the party.
        socket.onBinary(from(BOB, 0, pcm)); // meant for nearby players
        socket.onBinary(from(UUID.randomUUID(), 1, pcm)); // someone else's party
        assertFalse(voice.isSpeaking(BOB));
        assertEquals(0, StandInAudio.played().length);

        // Frames from a party member in group 1 are heard. played() then holds exactly this one
        // frame, since audio was cleared before the test.
        socket.onBinary(from(BOB, 1, pcm));
        assertTrue(voice.isSpeaking(BOB));
        assertArrayEquals(pcm, StandInAudio.played());

        // When the party ends, voice stops and Bob's speaking mark is removed.
        party.onState(new JsonObject()); // the party is gone
        assertFalse(voice.isActive());
        assertFalse(voice.isSpeaking(BOB));
    }

    @Test
    void proximityListsAndHearsOnlyNearPlayers() {
        UUID far = UUID.randomUUID();
        AbstractClientPlayer carol = new AbstractClientPlayer(new GameProfile(far, "Carol")) { };
        carol.setPos(100, 64, 0);
        game.minecraft().level.addEntity(carol);
        // Bob moves to about 23 blocks away (√(100 + 36 + 400) ≈ 23.2) and is still listed. Carol,
        // 100 blocks away, is not.
        bobInWorld.setPos(10, 70, -20);
        game.run("tick");
        assertTrue(voice.isProximity());
        assertEquals(Map.of(BOB, "Bob"), voice.getNearbyNames());

        // Carol's nearby-group frame is dropped: she is neither marked as speaking nor played.
        Client.INSTANCE.getSocketManager().onBinary(from(far, 0, pcm())); // Carol is too far to be heard
        assertFalse(voice.isSpeaking(far));
        assertEquals(0, StandInAudio.played().length);
    }
}
