/*
 * Owns the single WebSocket connection to the service: opening it, reconnecting with backoff,
 * turning received frames into packets, and sending packets as JSON frames of the form {type,
 * data}. Connection work runs on one daemon scheduler thread while the library delivers events on
 * its own threads, so shared fields are volatile and event handlers first check that the event
 * came from the current client. State moves from CONNECTING to CONNECTED on open and to
 * AUTHENTICATED on a successful auth result. connect must set the URI before reconnect does
 * anything, and disconnect is final because it shuts the executor down.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class SocketManager {
    public enum State {
        DISCONNECTED("Offline"), CONNECTING("Connecting..."), CONNECTED("Authenticating..."), AUTHENTICATED("Connected");
        private final String displayName;

        State(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * One thread runs every openConnection and timer in order, so two attempts never overlap; as a
     * daemon it doesn't keep the JVM alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Welsaro-Socket");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Replaced on every attempt; events from any other client are compared against it and ignored.
     */
    private volatile SocketClient client;
    private volatile State state = State.DISCONNECTED;
    private volatile boolean shuttingDown;
    private URI uri;
    /**
     * Counts attempts since the last stable connection and picks the backoff step; connect,
     * reconnect and 60 seconds of uptime reset it.
     */
    private int reconnectAttempts;
    private static final int MIN_RECONNECT_SECONDS = 5;
    private static final int MAX_RECONNECT_SECONDS = 120;
    /**
     * blockedMessage, banned and lastAuthError describe the latest refusal and are cleared by a
     * successful auth or by reconnect.
     */
    private volatile String blockedMessage;
    private volatile boolean banned;
    private volatile String lastAuthError;

    public void connect(String url) {
        try {
            this.uri = new URI(url);
        } catch (Exception e) {
            Client.LOGGER.error("Invalid Welsaro socket URI '{}'", url, e);
            // On a bad URL any earlier uri stays in place and nothing is scheduled.
            return;
        }
        reconnectAttempts = 0;
        // The connection is opened on the socket thread, not the caller's.
        executor.execute(this::openConnection);
    }

    private void openConnection() {
        if (shuttingDown || uri == null) return;
        SocketClient previous = client;
        if (previous != null) {
            // client is cleared before closing the old one so that its onClose fails the identity
            // check and doesn't schedule a second reconnect.
            client = null;
            previous.close();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Welsaro-Version", Client.VERSION);
        headers.put("X-Welsaro-Minecraft", Client.platform().minecraftVersion());
        state = State.CONNECTING;
        Client.LOGGER.info("Connecting to Welsaro socket at {}", uri);
        client = new SocketClient(uri, headers, this);
        client.connect();
    }

    public void reconnect() {
        if (shuttingDown || uri == null) return;
        reconnectAttempts = 0;
        // Clears the backoff and any refusal, a ban included, so a manual retry starts fresh.
        banned = false;
        blockedMessage = null;
        lastAuthError = null;
        state = State.CONNECTING;
        executor.execute(this::openConnection);
    }

    public void disconnect() {
        // Set first so openConnection and scheduleReconnect refuse to start new attempts; the
        // executor can't be reused after shutdownNow.
        shuttingDown = true;
        cancelStableTask();
        SocketClient current = client;
        // Clearing client before close means the resulting onClose is ignored and no reconnect is
        // scheduled.
        client = null;
        if (current != null) current.close();
        state = State.DISCONNECTED;
        executor.shutdownNow();
    }

    private void scheduleReconnect() {
        if (shuttingDown) return;
        // Exponential backoff, capped at MAX_RECONNECT_SECONDS
        int delay = Math.min(MAX_RECONNECT_SECONDS, MIN_RECONNECT_SECONDS * (1 << Math.min(reconnectAttempts, 5)));
        // With the exponent capped at 5 the delays run 5, 10, 20, 40, 80 seconds, then stay at 120
        // because 5 * 32 = 160 is over the cap; the counter itself keeps growing.
        reconnectAttempts++;
        Client.LOGGER.info("Reconnecting to Welsaro socket in {}s", delay);
        executor.schedule(this::openConnection, delay, TimeUnit.SECONDS);
    }

    public void onOpen(SocketClient opened) {
        // Ignores a late open from a client that has already been replaced.
        if (opened != client) return;
        Client.LOGGER.info("Connected to Welsaro socket");
        state = State.CONNECTED;
        // Cancels any earlier pending reset so only the newest connection's timer can fire.
        cancelStableTask();
        // Reset the backoff only once the connection has stayed up for a while
        stableTask = executor.schedule(() -> {
            // The identity check stops a connection that dropped and was replaced from resetting
            // the counter, so quickly failing links keep their growing delay.
            if (opened == client) reconnectAttempts = 0;
        }, STABLE_AFTER_SECONDS, TimeUnit.SECONDS);
    }

    private void cancelStableTask() {
        ScheduledFuture<?> task = stableTask;
        if (task != null) {
            // cancel(false) lets a reset that is already running finish instead of interrupting
            // it.
            task.cancel(false);
            stableTask = null;
        }
    }

    public void onMessage(SocketClient from, String text) {
        if (from != client) return;
        try {
            // Malformed JSON, a non-object root or a non-string type throws and is logged by the
            // catch below, leaving the connection open.
            JsonObject root = new JsonParser().parse(text).getAsJsonObject();
            // A frame without a type becomes "", which has no registered factory and is ignored.
            String type = root.has("type") ? root.get("type").getAsString() : "";
            Packet packet = PacketRegistry.create(type);
            if (packet == null) {
                Client.LOGGER.debug("Ignoring unknown packet type '{}'", type);
                return;
            }
            JsonElement data = root.get("data");
            // Missing or non-object data reads as an empty object, so packets fall back to their
            // defaults instead of seeing null.
            packet.read(data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
            // Async packets run on the thread that delivered the message; all others are queued
            // onto the main thread.
            if (packet.isAsync()) {
                packet.handle(this);
            } else {
                Client.platform().runOnMainThread(() -> packet.handle(this));
            }
        } catch (Exception e) {
            Client.LOGGER.error("Failed to handle socket message: {}", text, e);
        }
    }

    public void onClose(SocketClient closed, int code, String reason) {
        // Closes from replaced clients are ignored so they can't reset state or schedule extra
        // reconnects.
        if (closed != client) return;
        Client.LOGGER.info("Welsaro socket closed ({}): {}", code, reason);
        state = State.DISCONNECTED;
        client = null;
        cancelStableTask();
        // Social state is reset on the main thread, the same thread that non-async packets run on.
        Client.platform().runOnMainThread(() -> Client.INSTANCE.getSocialManager().onDisconnected());
        // Code 4004 stops reconnecting until reconnect is called; 4005 retries after a fixed 300
        // seconds without touching the backoff counter; any other code uses the backoff.
        if (code == CLOSE_BANNED) {
            banned = true;
            Client.LOGGER.info("Banned from Welsaro - not reconnecting");
        } else if (code == CLOSE_MAINTENANCE && !shuttingDown) {
            executor.schedule(this::openConnection, MAINTENANCE_RETRY_SECONDS, TimeUnit.SECONDS);
        } else {
            scheduleReconnect();
        }
    }

    public void onError(Exception e) {
        Client.LOGGER.warn("Welsaro socket error: {}", e.toString());
    }

    public void authenticate(String serverId) {
        GameSession session = Client.platform().session();
        UUID uuid = session == null ? null : session.getUuid();
        // The session join runs only with a session, UUID and token, and its failure is only
        // logged, so the auth packet is sent either way.
        if (session != null && uuid != null && session.getAccessToken() != null) {
            try {
                JsonObject join = new JsonObject();
                join.addProperty("accessToken", session.getAccessToken());
                // The profile id is sent without dashes, e.g. 123e4567-e89b-12d3-a456-426614174000
                // becomes 123e4567e89b12d3a456426614174000.
                join.addProperty("selectedProfile", uuid.toString().replace("-", ""));
                join.addProperty("serverId", serverId);
                Http.Response response = Http.postJson("https://sessionserver.mojang.com/session/minecraft/join", join);
                if (!response.ok())
                    Client.LOGGER.warn("Mojang session join failed ({}) - offline account?", response.status);
            } catch (Exception e) {
                Client.LOGGER.warn("Mojang session join failed: {}", e.toString());
            }
        }
        // Without a session the name falls back to "Player", and without a UUID it is sent as
        // empty text.
        send(new AuthPacket(session == null ? "Player" : session.getName(), uuid == null ? "" : uuid.toString(), serverId));
    }

    public void setAuthenticated(boolean authenticated) {
        // A failed result returns to CONNECTED rather than DISCONNECTED, since the socket itself
        // stays open.
        this.state = authenticated ? State.AUTHENTICATED : State.CONNECTED;
        if (authenticated) {
            blockedMessage = null;
            banned = false;
            lastAuthError = null;
        }
    }

    /** Returns true if the message differs from the previous refusal. */
    public boolean refuse(String message, boolean isBan) {
        blockedMessage = message;
        // isBan only ever sets banned, so a later non-ban refusal leaves an earlier ban in place.
        if (isBan) banned = true;
        // message must be non-null; the first refusal compares against a null lastAuthError and so
        // always counts as changed.
        boolean changed = !message.equals(lastAuthError);
        lastAuthError = message;
        return changed;
    }

    public String getBlockedMessage() {
        return blockedMessage;
    }

    public boolean isBanned() {
        return banned;
    }

    /**
     * Application close codes sent by the server, taken from the 4000 to 4999 range WebSocket
     * reserves for private use.
     */
    private static final int CLOSE_BANNED = 4004;
    private static final int CLOSE_MAINTENANCE = 4005;
    private static final int MAINTENANCE_RETRY_SECONDS = 300;
    private static final int STABLE_AFTER_SECONDS = 60;
    /**
     * Pending backoff-reset timer for the current connection, or null when none is scheduled.
     */
    private volatile ScheduledFuture<?> stableTask;

    public void send(Packet packet) {
        SocketClient current = client;
        // Packets are dropped without a trace while no connection is open; nothing is queued for
        // later.
        if (current == null || !current.isOpen()) return;
        // Looked up by exact runtime class, so a subclass of a registered packet is not found and
        // is rejected.
        String type = PacketRegistry.getType(packet.getClass());
        if (type == null) {
            Client.LOGGER.error("Tried to send unregistered packet {}", packet.getClass().getSimpleName());
            return;
        }
        JsonObject data = new JsonObject();
        packet.write(data);
        send(type, data);
    }

    public void send(String type, JsonObject data) {
        SocketClient current = client;
        // This overload skips the registry, so any type name can be sent; send failures are only
        // logged.
        if (current == null || !current.isOpen()) return;
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("data", data);
        try {
            current.send(frame.toString());
        } catch (Exception e) {
            Client.LOGGER.warn("Failed to send {}: {}", type, e.toString());
        }
    }

    public void sendBinary(byte[] frame) {
        SocketClient current = client;
        // Binary frames go out only after authentication, and any send failure is ignored.
        if (current == null || !current.isOpen() || !isAuthenticated()) return;
        try {
            current.send(frame);
        } catch (Exception ignored) {
        }
    }

    public void onBinary(SocketClient from, ByteBuffer bytes) {
        // Frames from a replaced client are dropped before reaching the voice manager.
        if (from == client) onBinary(bytes);
    }

    public void onBinary(ByteBuffer bytes) {
        try {
            // Binary frames are treated as voice data; a RuntimeException from a bad frame is
            // logged at debug level and the frame is dropped.
            Client.INSTANCE.getVoiceManager().receive(bytes);
        } catch (RuntimeException e) {
            Client.LOGGER.debug("Bad voice frame: {}", e.toString());
        }
    }


    public State getState() {
        return state;
    }

    public boolean isAuthenticated() {
        return state == State.AUTHENTICATED;
    }
}
