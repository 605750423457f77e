package com.welsaro.g;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.AfterAll;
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
 * Voice chat between this client (Alice) and another player (Bob) on the same server, through the
 * backend stand-in, the stand-in microphone and speakers.
 */
class VoiceChatTest {
    private static final UUID ALICE = UUID.fromString("00000000-0000-0000-0000-00000000a11c");
    private static final UUID BOB = UUID.fromString("00000000-0000-0000-0000-000000000b0b");
    private static final String SERVER = "play.example.net";
    private static final int MUTE = KeyCodes.R, DEAFEN = KeyCodes.R + 1;

    @TempDir
    static Path gameDir;

    private static final Set<Integer> keysDown = ConcurrentHashMap.newKeySet();
    private static volatile List<fi> others = new ArrayList<>();
    private static final Map<String, Object> saved = new HashMap<>();
    private static Backend backend;
    private static SocketManager socket;
    private static Bob bob;
    private static VoiceChat module;
    private VoiceManager voice;

    /** The other player: a plain socket client that signs in, says it is on SERVER and keeps the voice frames it gets. */
    static final class Bob extends WebSocketClient {
        final List<byte[]> frames = new CopyOnWriteArrayList<>();
        volatile boolean ready;

        Bob(int port) {
            super(URI.create("ws://127.0.0.1:" + port));
        }

        @Override public void onOpen(ServerHandshake handshake) { }

        @Override
        public void onMessage(String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            String type = frame.get("type").getAsString();
            JsonObject data = new JsonObject();
            if (type.equals("auth_challenge")) {
                data.addProperty("username", "Bob");
                data.addProperty("uuid", BOB.toString());
                data.addProperty("serverId", frame.getAsJsonObject("data").get("serverId").getAsString());
                send(type("auth", data));
            } else if (type.equals("auth_result")) {
                data.addProperty("state", "ingame");
                data.addProperty("server", SERVER);
                send(type("presence", data));
                ready = true;
            }
        }

        private static String type(String type, JsonObject data) {
            JsonObject frame = new JsonObject();
            frame.addProperty("type", type);
            frame.add("data", data);
            return frame.toString();
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] frame = new byte[bytes.remaining()];
            bytes.get(frame);
            frames.add(frame);
        }

        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }
    }

    @BeforeAll
    static void connect() throws Exception {
        LocalPlayer self = (LocalPlayer) Proxy.newProxyInstance(LocalPlayer.class.getClassLoader(), new Class<?>[]{LocalPlayer.class},
                (proxy, method, args) -> method.getName().equals("y") ? (Object) 64.0 : answer(method.getReturnType()));
        fe session = new fe("Alice", ALICE, null);
        Platform platform = (Platform) Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class<?>[]{Platform.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "gameDirectory" -> gameDir.toFile();
                    case "minecraftVersion" -> "26.3";
                    case "session" -> session;
                    case "inWorld" -> true;
                    case "serverAddress" -> SERVER;
                    case "player" -> self;
                    case "otherPlayers" -> others;
                    case "loadedMods" -> List.of();
                    case "isKeyDown" -> keysDown.contains((Integer) args[0]);
                    case "runOnMainThread" -> {
                        ((Runnable) args[0]).run();
                        yield null;
                    }
                    default -> method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args) : answer(method.getReturnType());
                });
        if (d.platform() == null) d.INSTANCE.init(platform);
        backend = new Backend();
        int port = backend.start(0);
        socket = new SocketManager();
        swap("platform", platform);
        swap("socketManager", socket);
        swap("voiceManager", new VoiceManager());

        module = d.INSTANCE.getModuleManager().get(VoiceChat.class);
        module.setEnabled(true);
        ((ModeSetting) module.getSetting("Microphone")).set("Stand-in Microphone");
        ((ModeSetting) module.getSetting("Speakers")).set("Stand-in Speakers");
        ((KeySetting) module.getSetting("Mute Key")).set(MUTE);
        ((KeySetting) module.getSetting("Deafen Key")).set(DEAFEN);

        socket.connect("ws://127.0.0.1:" + port);
        bob = new Bob(port);
        bob.connectBlocking();
        long deadline = System.currentTimeMillis() + 10_000L;
        while ((!socket.isAuthenticated() || !bob.ready) && System.currentTimeMillis() < deadline) Thread.sleep(20);
        assertTrue(socket.isAuthenticated() && bob.ready, "both players signed in");
    }

    private static Object answer(Class<?> type) {
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }

    private static void swap(String name, Object value) throws Exception {
        Field field = d.class.getDeclaredField(name);
        field.setAccessible(true);
        saved.put(name, field.get(d.INSTANCE));
        field.set(d.INSTANCE, value);
    }

    @AfterAll
    static void disconnect() throws Exception {
        bob.closeBlocking();
        socket.disconnect();
        backend.stop();
        module.resetSettings();
        module.setEnabled(false);
        for (Map.Entry<String, Object> e : saved.entrySet()) {
            Field field = d.class.getDeclaredField(e.getKey());
            field.setAccessible(true);
            field.set(d.INSTANCE, e.getValue());
        }
    }

    @BeforeEach
    void freshEngine() throws Exception {
        voice = new VoiceManager();
        Field field = d.class.getDeclaredField("voiceManager");
        field.setAccessible(true);
        field.set(d.INSTANCE, voice);
        keysDown.clear();
        others = List.of(new fi(BOB, "Bob", 10, 64, 0));
        StandInAudio.clearPlayed();
    }

    @Test
    void talkingSendsFramesAndMutingStopsThem() throws Exception {
        keysDown.add(KeyCodes.V); // push to talk
        long deadline = System.currentTimeMillis() + 5_000L;
        while (bob.frames.isEmpty() && System.currentTimeMillis() < deadline) {
            voice.onTick(new EmptyEvent());
            Thread.sleep(50);
        }
        assertFalse(bob.frames.isEmpty(), "Bob hears Alice");
        ByteBuffer frame = ByteBuffer.wrap(bob.frames.get(0));
        assertEquals(ALICE, new UUID(frame.getLong(), frame.getLong()));
        assertEquals(0, frame.get()); // nearby players
        assertEquals(VoiceManager.FRAME, frame.remaining());
        assertTrue(voice.isSpeaking(ALICE));

        voice.onKey(new KeyEvent(MUTE, false));
        assertTrue(voice.isMuted());
        Thread.sleep(300); // frames already on their way
        bob.frames.clear();
        for (int i = 0; i < 6; i++) {
            voice.onTick(new EmptyEvent());
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertTrue(bob.frames.isEmpty(), "a muted player sends nothing");
    }

    /** Bob says the frame until Alice shows him as speaking. */
    private void bobSpeaks(byte[] pcm) throws Exception {
        voice.onTick(new EmptyEvent());
        byte[] frame = new byte[1 + pcm.length];
        System.arraycopy(pcm, 0, frame, 1, pcm.length);
        long deadline = System.currentTimeMillis() + 5_000L;
        while (!voice.isSpeaking(BOB) && System.currentTimeMillis() < deadline) {
            bob.send(frame);
            Thread.sleep(50);
        }
        assertTrue(voice.isSpeaking(BOB), "Bob shows as speaking");
    }

    private static byte[] pcm() {
        byte[] pcm = new byte[VoiceManager.FRAME];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * 7);
        return pcm;
    }

    @Test
    void aReceivedFrameIsPlayedAndMarksItsSpeaker() throws Exception {
        byte[] pcm = pcm();
        bobSpeaks(pcm);
        byte[] played = StandInAudio.played();
        assertTrue(played.length >= pcm.length && played.length % pcm.length == 0, "whole frames played");
        assertArrayEquals(pcm, java.util.Arrays.copyOf(played, pcm.length)); // at 100 % volume, as sent
    }

    @Test
    void deafenedPlaysNothing() throws Exception {
        voice.onKey(new KeyEvent(DEAFEN, false));
        assertTrue(voice.isDeafened());
        bobSpeaks(pcm());
        Thread.sleep(200);
        assertEquals(0, StandInAudio.played().length);
    }

    @Test
    void proximityListsOnlyNearPlayers() {
        UUID carol = UUID.fromString("00000000-0000-0000-0000-0000000ca201");
        others = List.of(new fi(carol, "Carol", 100, 64, 0), new fi(BOB, "Bob", 10, 70, -20));
        voice.onTick(new EmptyEvent());
        assertTrue(voice.isProximity());
        assertEquals(Map.of(BOB, "Bob"), voice.getNearbyNames());
    }
}
