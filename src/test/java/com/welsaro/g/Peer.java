/*
 * A WebSocket test client that signs in to the backend as a named player and records every frame
 * it gets, so tests can wait for one by type and content. The constructor connects and answers the
 * auth_challenge from onMessage. It then blocks until an auth_result reports success. After that,
 * send builds {type, data} frames and await scans the recorded list. Frames are never removed, so
 * await can match one that arrived before it was called, or the same one again later.
 */
package com.welsaro.g;

import java.net.URI;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The other player in the tests: a plain socket client that signs in as name and keeps every frame it is sent. */
class Peer extends WebSocketClient {
    final String name;
    /**
     * The id comes from "Peer:" plus the name, so a name always maps to the same id.
     */
    final UUID uuid;
    /** Frames as received: {type, data}. */
    final List<JsonObject> frames = new CopyOnWriteArrayList<>();

    Peer(int port, String name) throws InterruptedException {
        super(URI.create("ws://localhost:" + port));
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("Peer:" + name).getBytes());
        // connectBlocking returns once the socket is open; sign-in is then awaited and fails with
        // an AssertionError after 5 s.
        connectBlocking();
        await("auth_result", data -> data.get("success").getAsBoolean());
    }

    @Override public void onOpen(ServerHandshake handshake) { }

    @Override
    public void onMessage(String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        // Every frame is stored, the challenge included.
        frames.add(frame);
        // Only auth_challenge gets an automatic reply, which echoes its serverId with this peer's
        // name and uuid.
        if (frame.get("type").getAsString().equals("auth_challenge")) {
            JsonObject data = new JsonObject();
            data.addProperty("username", name);
            data.addProperty("uuid", uuid.toString());
            data.addProperty("serverId", frame.getAsJsonObject("data").get("serverId").getAsString());
            send("auth", data);
        }
    }

    void send(String type, JsonObject data) {
        // Data goes under a data key beside type, the same shape onMessage reads.
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("data", data);
        send(frame.toString());
    }

    void send(String type, String key, String value) {
        // This overload builds a one-key data object.
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        send(type, data);
    }

    /** The data of the first frame of this type that matches, waiting up to 5 s; fails the test otherwise. */
    JsonObject await(String type, Predicate<JsonObject> test) {
        // The list is scanned every 20 ms, and the first frame in arrival order that matches wins.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (JsonObject frame : frames) {
                if (frame.get("type").getAsString().equals(type) && test.test(frame.getAsJsonObject("data"))) return frame.getAsJsonObject("data");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption becomes a test failure, since await declares no checked exception.
                throw new AssertionError(e);
            }
        }
        // The failure lists every frame received, to show what arrived instead.
        throw new AssertionError(name + " got no matching " + type + " frame; had " + frames);
    }

    @Override public void onClose(int code, String reason, boolean remote) { }
    @Override public void onError(Exception ex) { }
}
