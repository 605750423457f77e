/*
 * Coordinates world invites over the account socket and a relay. On the host, invite opens the
 * singleplayer world to LAN and sends world_host and world_invite; onHosting stores the returned
 * token and relay address and starts, keeps or replaces a HostLink thread. HostLink registers as
 * host and, for each "open" message, dials the relay again and pipes that connection to the
 * loopback LAN port. On the guest, join sends world_join, and onJoinTicket starts a GuestProxy on
 * an ephemeral loopback port and points the game at it; each connection it accepts is carried to
 * the relay under the ticket token. Every relay connection begins with a JSON line before raw
 * bytes are piped by two threads.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Shares the host's local world over an invite through a relay, using newline-terminated JSON
 * messages before the game bytes are piped.
 *
 * Host side  - After an invite, the server answers with a session naming a relay; the client dials
 *              it, registers the token, and from then on bridges each friend to the loopback LAN port.
 * Guest side - Joining opens a {@link GuestProxy}: a loopback socket the client's game connection
 *              attaches to, carried to the relay by token and piped both ways.
 */
public final class WorldShare {
    /**
     * Timeout for reaching the local LAN server from a bridge.
     */
    private static final int CONNECT_TIMEOUT_MS = 8000;

    /** Host side: whether this world is being shared. */
    private boolean hosting;
    /**
     * -1 whenever nothing is hosted.
     */
    private int lanPort = -1;
    /**
     * The relay fields are written by onHosting and read by HostLink and bridge threads on each
     * dial, hence volatile.
     */
    private volatile String hostToken;
    private volatile String relayHost;
    private volatile int relayPort;
    private volatile String relayUrl;
    private volatile HostLink link;
    /**
     * Session id from the last onHosting; a different one makes the host link re-dial.
     */
    private String session;

    /** Guest side: an in-flight world_join, and its live proxy once the ticket arrives. */
    private volatile GuestProxy proxy;
    /**
     * Host of the pending join, consumed by onJoinTicket; a later join replaces it.
     */
    private UUID joining;

    public boolean isHosting() {
        return hosting;
    }

    /** Only a singleplayer world can be shared. */
    public boolean canInvite() {
        Platform platform = Client.platform();
        // The account socket must also be authenticated, since inviting sends messages over it.
        return platform.inWorld() && platform.isSingleplayer() && Client.INSTANCE.getSocketManager().isAuthenticated();
    }

    /** Opens the world to the LAN and asks the server to share it with this friend. */
    public void invite(UUID uuid) {
        if (!canInvite()) {
            toast("Join a singleplayer world to invite friends.");
            return;
        }
        // A port of 0 or less counts as failure to open the world.
        int port = Client.platform().openToLan();
        if (port <= 0) {
            toast("Couldn't open your world to friends.");
            return;
        }
        // Set before the server replies so onHosting can tell whether hosting was stopped in the
        // meantime.
        hosting = true;
        lanPort = port;
        JsonObject request = new JsonObject();
        request.addProperty("name", Client.platform().worldName());
        request.addProperty("version", Client.platform().minecraftVersion());
        Client.INSTANCE.getSocketManager().send("world_host", request);

        JsonObject invite = new JsonObject();
        invite.addProperty("to", uuid.toString());
        Client.INSTANCE.getSocketManager().send("world_invite", invite);
    }

    public void onHosting(JsonObject data) {
        if (!hosting) return; // stopped before the server answered
        if (!CallbackPacket.bool(data, "ok")) {
            hosting = false;
            toast(CallbackPacket.string(data, "error", "World invites aren't available right now."));
            return;
        }
        hostToken = CallbackPacket.string(data, "token", null);
        JsonObject relay = CallbackPacket.object(data, "relay");
        relayHost = relayHostOr(CallbackPacket.string(relay, "host", null));
        // The port defaults to 25600 when the relay object omits it.
        relayPort = (int) CallbackPacket.number(relay, "port", 25600L);
        relayUrl = CallbackPacket.string(relay, "url", null);

        // Re-dial only when the session changes.
        String fresh = CallbackPacket.string(data, "session", "");
        // A link running for session "A" is kept when the answer repeats "A" and replaced when it
        // says "B".
        if (link != null && !fresh.equals(session)) {
            link.close();
            link = null;
        }
        session = fresh;
        if (link == null) {
            link = new HostLink(lanPort);
            link.start();
        } else {
            // Bridges opened from now on connect to the new LAN port.
            link.lanPort = lanPort;
        }
    }

    private void stopHosting() {
        hosting = false;
        lanPort = -1;
        hostToken = null;
        session = null;
        // The link is taken out of the field before closing, so it is closed once and no new dial
        // can pick it up.
        HostLink live = link;
        link = null;
        if (live != null) live.close();
        // The server is told to stop even when no link was running.
        Client.INSTANCE.getSocketManager().send("world_stop", new JsonObject());
    }

    /** Leaving the world, or it no longer being singleplayer, ends hosting. */
    @Subscribe
    public void onTick(EmptyEvent event) {
        if (!hosting) return;
        // Checked each tick, so hosting ends on the first tick outside a singleplayer world.
        if (!Client.platform().inWorld() || !Client.platform().isSingleplayer()) stopHosting();
    }

    /** Dials the relay and stays there, bridging each friend to the local server. */
    private final class HostLink extends Thread {
        private volatile boolean closed;
        private volatile int lanPort;
        /**
         * Kept in a field so close() from another thread can close it and unblock a pending read.
         */
        private volatile Relay control;

        public HostLink(int lanPort) {
            super("Welsaro World Relay");
            setDaemon(true);
            this.lanPort = lanPort;
        }

        public void close() {
            closed = true;
            closeQuietly(control);
            // Interrupting also cuts short the back-off sleep, after which the loop sees closed.
            interrupt();
        }

        @Override
        public void run() {
            int attempt = 0;
            while (!closed) {
                try {
                    // Relay fields are read afresh on every attempt, so a newer onHosting applies
                    // at the next dial.
                    Relay control = Relay.openRelay(relayUrl, relayHost, relayPort);
                    this.control = control;
                    JsonObject register = new JsonObject();
                    register.addProperty("t", "host");
                    register.addProperty("token", hostToken);
                    writeLine(control.output(), register);

                    // This reply is read under the transport's initial 8-second read timeout.
                    JsonObject answer = readLine(control.input());
                    if (answer == null || !CallbackPacket.bool(answer, "ok")) {
                        throw new IOException(answer == null ? "relay closed" : CallbackPacket.string(answer, "error", "refused"));
                    }
                    Client.LOGGER.info("World shared through the relay");
                    // A successful registration resets the back-off, so the next dial waits only 2
                    // s.
                    attempt = 0;

                    control.setReadTimeout(0); // idle is normal - opens arrive when friends do
                    InputStream in = control.input();
                    JsonObject message;
                    // The relay closing the stream ends this loop without an exception, so the
                    // link re-dials after the back-off.
                    while (!closed && (message = readLine(in)) != null) {
                        // Only "open" messages are acted on; any other type is ignored.
                        if ("open".equals(CallbackPacket.string(message, "t", ""))) {
                            openBridge(CallbackPacket.string(message, "id", ""));
                        }
                    }
                } catch (IOException e) {
                    if (!closed) {
                        Client.LOGGER.warn("World relay connection lost: {}", e.toString());
                        // Warn the player once, on the third failure in a row.
                        if (++attempt == 3) {
                            Client.platform().runOnMainThread(() -> toast("Can't reach the invite relay - friends may not be able to join."));
                        }
                    }
                } finally {
                    // Closes the connection last stored in the field, whether the session ended or
                    // failed.
                    closeQuietly(control);
                }
                // Back off exponentially, capped at 30 seconds.
                sleepQuietly(Math.min(30_000, 2_000L * (1 << Math.min(attempt, 4))));
            }
        }

        /** One relayed guest: back to the relay with this id, pipe to the local Minecraft server. */
        private void openBridge(String id) {
            // Each guest is bridged on its own thread, so the control loop keeps reading.
            Thread bridge = new Thread(() -> {
                Relay guest = null;
                Relay local = null;
                try {
                    guest = Relay.openRelay(relayUrl, relayHost, relayPort);
                    JsonObject attach = new JsonObject();
                    attach.addProperty("t", "data");
                    attach.addProperty("token", hostToken);
                    attach.addProperty("id", id);
                    // No reply is read here; whatever the relay sends next is game data for the
                    // local server.
                    writeLine(guest.output(), attach);
                    guest.setReadTimeout(0);
                    Socket server = new Socket();
                    server.setTcpNoDelay(true);
                    // Uses the LAN port current at this moment, which onHosting may have updated.
                    server.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), lanPort), CONNECT_TIMEOUT_MS);
                    server.setSoTimeout(0);
                    local = Relay.of(server);
                    // bridge starts the two pump threads and returns, so this thread ends here.
                    bridge(guest, local);
                } catch (IOException e) {
                    Client.LOGGER.warn("Couldn't bridge a friend into the world: {}", e.toString());
                    // A partly built bridge closes whatever it had already opened.
                    closeQuietly(guest);
                    closeQuietly(local);
                }
            }, "Welsaro World Bridge");
            bridge.setDaemon(true);
            bridge.start();
        }
    }

    /** Friend side: ask the server for a ticket. */
    public void join(UUID host) {
        joining = host;
        JsonObject message = new JsonObject();
        message.addProperty("host", host.toString());
        Client.INSTANCE.getSocketManager().send("world_join", message);
    }

    public void onInvite(JsonObject data) {
        JsonObject from = CallbackPacket.object(data, "from");
        String name = CallbackPacket.string(from, "name", "A friend");
        String version = CallbackPacket.string(data, "version", "");
        // An empty or matching version gets a join hint; otherwise the note names the version
        // needed.
        String note = version.isEmpty() || version.equals(Client.platform().minecraftVersion())
                ? " - open Friends to join"
                : " (needs Minecraft " + version + ")";
        UUID host = null;
        try {
            host = UUID.fromString(CallbackPacket.string(from, "uuid", ""));
        } catch (IllegalArgumentException ignored) {}
        Client.INSTANCE.getNotificationManager().push("World invite", name + " invited you to "
                + CallbackPacket.string(data, "world", "their world") + note, host, 10000L);
    }

    public void onJoinTicket(JsonObject data) {
        UUID host = joining;
        joining = null;
        if (!CallbackPacket.bool(data, "ok")) {
            toast(CallbackPacket.string(data, "error", "Couldn't join that world."));
            return;
        }
        String version = CallbackPacket.string(data, "version", "");
        // A version mismatch stops before any proxy is started.
        if (!version.isEmpty() && !version.equals(Client.platform().minecraftVersion())) {
            toast("That world runs Minecraft " + version + " - switch versions in the launcher to join.");
            return;
        }
        JsonObject relay = CallbackPacket.object(data, "relay");
        String worldName = CallbackPacket.string(data, "world", "Friend's world");
        try {
            GuestProxy stale = proxy;
            // Only one proxy accepts at a time; closing the old one ends its accept loop, while
            // connections it already carried run on their own threads.
            if (stale != null) stale.close();
            GuestProxy fresh = new GuestProxy(CallbackPacket.string(relay, "url", null),
                    relayHostOr(CallbackPacket.string(relay, "host", null)),
                    (int) CallbackPacket.number(relay, "port", 25600L), CallbackPacket.string(data, "token", ""));
            proxy = fresh;
            fresh.start();
            // Prefers the friend's name when the join was matched to a known friend, else the
            // world name from the ticket.
            Friend friend = host == null ? null : Client.INSTANCE.getSocialManager().getFriend(host);
            String hostName = friend != null ? friend.getName() + "'s world" : worldName;
            // The game connects to the loopback proxy, which carries the connection to the relay.
            Client.platform().connectToServer(hostName, "127.0.0.1:" + fresh.port(), Client.platform().currentScreen());
        } catch (IOException e) {
            toast("Couldn't start the connection: " + e.getMessage());
        }
    }

    /** Loopback server that carries each incoming connection to the relay under the ticket's token until it expires. */
    private static final class GuestProxy extends Thread {
        /** How long the proxy keeps accepting connections. */
        private static final long LIFETIME_MS = 30 * 60 * 1000L;
        private final ServerSocket server;
        private final String relayUrl;
        private final String relayHost;
        private final int relayPort;
        private final String token;
        /**
         * Fixed at construction, so the 30 minutes count from when the ticket arrived.
         */
        private final long expires = System.currentTimeMillis() + LIFETIME_MS;

        public GuestProxy(String relayUrl, String relayHost, int relayPort, String token) throws IOException {
            super("Welsaro World Proxy");
            setDaemon(true);
            this.relayUrl = relayUrl;
            this.relayHost = relayHost;
            this.relayPort = relayPort;
            this.token = token;
            // Port 0 asks the OS for a free port; the socket binds to loopback only, with a
            // backlog of 8.
            server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
            // accept wakes every 5 s so the loop can recheck expiry and whether the socket was
            // closed.
            server.setSoTimeout(5000);
        }

        public int port() {
            return server.getLocalPort();
        }

        public void close() {
            closeQuietly(server);
        }

        @Override
        public void run() {
            while (!server.isClosed() && System.currentTimeMillis() < expires) {
                Socket vanilla;
                try {
                    vanilla = server.accept();
                } catch (SocketTimeoutException e) {
                    continue;
                } catch (IOException e) {
                    // Any other accept error, including one from close(), ends the loop.
                    break;
                }
                // Each accepted connection gets its own thread, so a slow relay dial doesn't block
                // accepting.
                Thread bridge = new Thread(() -> carry(vanilla), "Welsaro World Proxy Connection");
                bridge.setDaemon(true);
                bridge.start();
            }
            // Also reached on expiry, when the socket is still open.
            closeQuietly(server);
        }

        /** Carries one vanilla connection to the relay as the guest and bridges both ways. */
        private void carry(Socket vanilla) {
            Relay client = Relay.of(vanilla);
            Relay guest = null;
            try {
                vanilla.setTcpNoDelay(true);
                guest = Relay.openRelay(relayUrl, relayHost, relayPort);
                JsonObject attach = new JsonObject();
                attach.addProperty("t", "guest");
                attach.addProperty("token", token);
                writeLine(guest.output(), attach);

                // Waits up to 20 s for the relay to accept the token.
                guest.setReadTimeout(20000);
                JsonObject answer = readLine(guest.input());
                if (answer == null || !CallbackPacket.bool(answer, "ok")) {
                    // Show the player the relay's reason.
                    String reason = answer == null ? "The relay closed the connection" : CallbackPacket.string(answer, "error", "Refused");
                    Client.LOGGER.warn("World relay refused us: {}", reason);
                    Client.platform().runOnMainThread(() -> toast(reason));
                    closeQuietly(guest);
                    closeQuietly(client);
                    return;
                }
                // After acceptance, idle periods in the game stream must not time out.
                guest.setReadTimeout(0);
                bridge(client, guest);
            } catch (IOException e) {
                Client.LOGGER.warn("World relay connection failed: {}", e.toString());
                closeQuietly(guest);
                closeQuietly(client);
            }
        }
    }

    private static void toast(String message) {
        Client.INSTANCE.getNotificationManager().push("World invite", message);
    }

    /** Falls back to the host of the server URL when no relay host is given. */
    private static String relayHostOr(String advertised) {
        if (advertised != null && !advertised.isEmpty()) return advertised;
        try {
            // Falls back to the host part of the account server URL, and to "localhost" if that
            // can't be parsed.
            return new URI(Constants.SERVER_URL).getHost();
        } catch (Exception e) {
            return "localhost";
        }
    }

    private static void writeLine(OutputStream out, JsonObject message) throws IOException {
        // The message is flushed with its newline so the relay has it before any game bytes
        // follow.
        out.write((message.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Reads one newline-terminated message byte-by-byte, so nothing of the game stream that follows is swallowed. */
    private static JsonObject readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int read;
        while ((read = in.read()) != -1) {
            // A newline ends the message; malformed JSON or a non-object line raises IOException.
            if (read == '\n') {
                try {
                    return new JsonParser().parse(new String(line.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new IOException("bad relay message");
                }
            }
            // Checked before writing, so up to 4097 bytes can be buffered; the next byte that
            // isn't a newline fails.
            if (line.size() > 4096) throw new IOException("relay message too long");
            line.write(read);
        }
        // End of stream before a newline returns null and discards the partial bytes.
        return null;
    }

    /** Copies bytes both ways until either side closes, then closes both. */
    private static void bridge(Relay local, Relay remote) {
        // Each direction runs on its own thread, and bridge returns at once.
        pump(local, remote);
        pump(remote, local);
    }

    private static void pump(Relay from, Relay to) {
        Thread pump = new Thread(() -> {
            byte[] buffer = new byte[16384];
            try {
                InputStream in = from.input();
                OutputStream out = to.output();
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    // Flushed after each read so small game packets aren't held back.
                    out.flush();
                }
            } catch (IOException ignored) {
            } finally {
                // Either direction ending closes both relays, which also ends the blocked read in
                // the opposite pump.
                closeQuietly(from);
                closeQuietly(to);
            }
        }, "Welsaro World Pipe");
        pump.setDaemon(true);
        pump.start();
    }

    private static void closeQuietly(Closeable closeable) {
        // Null is accepted so callers can pass relays that were never opened.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {}
    }

    private static void sleepQuietly(long millis) {
        try {
            // The interrupt is swallowed; HostLink relies on close() having set closed before it
            // interrupts.
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {}
    }
}
