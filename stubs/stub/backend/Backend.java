// Stand-in for the mod's backend (not the real Welsaro server): socket, HTTP and world relay on one port, state in memory.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The Welsaro server as the client speaks to it: WebSocket frames {@code {type, data}}, binary
 * voice frames, the HTTP side ({@link Web}) and the world-share relay ({@link Relay}), all on one
 * port. Every account, friendship, message, party and loadout lives in memory.
 *
 * <p>Sign-in is not checked against Mojang: {@code auth} is accepted for the player it names once
 * it answers this connection's challenge. Nobody owns anything or has coins until a test's own
 * call ({@link #grant}, {@link #setCoins}) says so; no typed or console command gives them. Nobody
 * has a role or console access until {@link #setRole} or {@link #grantConsole} (or the operator's
 * role and console commands) says so.
 *
 * <p>Run: {@code java stub.backend.Backend [port]} (8080 by default); typed commands on standard
 * input ("help" lists them). Tests use {@code new Backend().start(0)} and {@link #stop()}.
 */
public final class Backend {
    /** Messages per dm_history page. */
    private static final int PAGE = 50;
    /** Console lines kept for replay. */
    private static final int LOG_LINES = 1000;
    /** How long a world_join ticket lets a guest through the relay. */
    private static final long TICKET_MILLIS = 30 * 60_000L;

    /** One account, known from its first sign-in (or from a test's grant) until the server stops. */
    static final class Player {
        final UUID uuid;
        String name;
        JsonObject role;
        boolean console;
        int coins;
        final Set<String> owned = new LinkedHashSet<>();
        final Set<String> emotes = new LinkedHashSet<>();
        final List<String> equipped = new ArrayList<>();
        JsonArray wheel = new JsonArray();
        final Set<UUID> friends = new LinkedHashSet<>();
        final Set<UUID> incoming = new LinkedHashSet<>();
        final Set<UUID> outgoing = new LinkedHashSet<>();
        /** Unread direct messages from each friend. */
        final Map<UUID, Integer> unread = new HashMap<>();
        final Set<WebSocket> conns = new LinkedHashSet<>();
        String state = "offline";
        String server;
        long lastSeen;
        String ban;
        /** When a ban for a time ends (0: for good). */
        long banUntil;
        Party party;
        Hosting hosting;
        /** The host whose world this player last got a ticket for. */
        Player guestOf;
        /** Set at the first sign-in: the player runs Welsaro. */
        boolean known;

        Player(UUID uuid) {
            this.uuid = uuid;
            this.name = uuid.toString();
        }

        boolean online() {
            return !conns.isEmpty();
        }
    }

    /** A socket connection: its challenge, the base URL it dialled, and who signed in on it. */
    static final class Session {
        final String serverId = UUID.randomUUID().toString().replace("-", "");
        final String host;
        Player player;
        boolean console;

        Session(String host) {
            this.host = host;
        }
    }

    static final class Party {
        final String id = "p" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        UUID leader;
        final List<UUID> members = new ArrayList<>();
        final Set<UUID> invited = new LinkedHashSet<>();
    }

    /** A shared singleplayer world: the host's relay token, its session and who was invited. */
    static final class Hosting {
        final Player host;
        final String token = UUID.randomUUID().toString();
        final String session = UUID.randomUUID().toString();
        String world;
        String version;
        final Set<UUID> invited = new LinkedHashSet<>();

        Hosting(Player host) {
            this.host = host;
        }
    }

    record Ticket(Hosting hosting, long expires) {
    }

    /** What a command did: whether it worked, and the text to show. */
    record Result(boolean ok, String output) {
    }

    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> threads = new HashMap<>();
    private final Map<String, Party> parties = new HashMap<>();
    private final Map<String, Hosting> hostings = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final List<JsonObject> log = new ArrayList<>();
    private final Map<String, Integer> received = new HashMap<>();
    private final JsonObject catalog;
    /** Catalogue cosmetic id to its type, and the catalogue's emote ids. */
    private final Map<String, String> types = new HashMap<>();
    private final Set<String> emoteIds = new LinkedHashSet<>();
    private final Set<String> disabled = new LinkedHashSet<>();
    private JsonArray forbiddenMods = new JsonArray();
    private long seq;
    private long lastAt;
    private boolean maintenance;
    private Wire wire;
    private Web web;
    private Relay relay;

    public Backend() {
        catalog = JsonParser.parseString(new String(Web.resource("catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : catalog.getAsJsonArray("cosmetics")) {
            JsonObject c = e.getAsJsonObject();
            types.put(c.get("id").getAsString(), c.get("type").getAsString().toUpperCase(Locale.ROOT));
        }
        for (JsonElement e : catalog.getAsJsonArray("emotes")) emoteIds.add(e.getAsJsonObject().get("id").getAsString());
        for (JsonElement e : catalog.getAsJsonArray("disabled")) disabled.add(e.getAsString());
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend();
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Type help for the commands.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equalsIgnoreCase("stop")) break;
            if (line.isBlank()) continue;
            try {
                System.out.println(backend.run(line.trim(), null, true).output());
            } catch (RuntimeException e) {
                System.out.println("Failed: " + e);
            }
        }
        backend.stop();
    }

    // --- lifecycle -----------------------------------------------------------

    /** Opens the port (0 picks a free one) on the loopback address and returns it. */
    public synchronized int start(int port) throws IOException {
        web = new Web(this);
        CountDownLatch started = new CountDownLatch(1);
        wire = new Wire(started);
        wire.setReuseAddr(true);
        wire.setDaemon(true);
        wire.start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IOException("socket server did not start");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted");
        }
        relay = new Relay(this, port, wire.getPort(), web.port());
        log("out", "Welsaro stand-in listening on port " + relay.port() + " (ws://, http:// and the world relay)");
        return relay.port();
    }

    public int port() {
        return relay.port();
    }

    /** How many HTTP requests for this path (e.g. /api/servers) were answered. */
    public int requests(String path) {
        return web.requests(path);
    }

    /** How many socket frames of this type (e.g. equip_cosmetic) were handled. */
    public synchronized int received(String type) {
        return received.getOrDefault(type, 0);
    }

    public void stop() {
        if (relay != null) relay.close();
        try {
            if (wire != null) wire.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (web != null) web.stop();
    }

    // --- what tests (and, for roles and consoles, the operator) grant ---------

    /** Gives a cosmetic or an emote of the catalogue; the player is told at once if signed in. */
    public synchronized void grant(UUID player, String id) {
        Player p = account(player);
        (emoteIds.contains(id) ? p.emotes : p.owned).add(id);
        send(p, "owned_cosmetics", owned(p));
    }

    public synchronized void setCoins(UUID player, int coins) {
        Player p = account(player);
        p.coins = coins;
        JsonObject data = new JsonObject();
        data.addProperty("coins", coins);
        data.addProperty("coinsName", "Coins");
        send(p, "coins", data);
    }

    /** A role object {id, name, color, mc, tag}; null takes the role away. */
    public synchronized void setRole(UUID player, JsonObject role) {
        Player p = account(player);
        p.role = role;
        send(p, "role_update", roleUpdate(p));
        broadcastLoadout(p);
    }

    public synchronized void grantConsole(UUID player, boolean allowed) {
        Player p = account(player);
        p.console = allowed;
        if (!allowed) for (WebSocket c : p.conns) session(c).console = false;
        send(p, "role_update", roleUpdate(p));
    }

    /** The cosmetic ids this player wears, as the server holds them. */
    public synchronized List<String> equipped(UUID player) {
        Player p = players.get(player);
        return p == null ? List.of() : List.copyOf(p.equipped);
    }

    /**
     * Bans the player for good (millis 0) or for a time: they are told (banned), their connections
     * close with 4004, and sign-in is refused while the ban lasts.
     */
    public synchronized void ban(UUID player, String message, long millis) {
        Player p = account(player);
        p.ban = message == null || message.isEmpty() ? "You are banned from Welsaro." : message;
        p.banUntil = millis > 0 ? System.currentTimeMillis() + millis : 0;
        JsonObject data = new JsonObject();
        data.addProperty("message", p.ban);
        send(p, "banned", data);
        closeLater(List.copyOf(p.conns), 4004, p.ban);
        log("out", "[ban] " + p.name + ": " + p.ban);
    }

    public synchronized void unban(UUID player) {
        account(player).ban = null;
    }

    /** While on, every connection closes with 4005 and sign-in is refused as maintenance. */
    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
        if (!on) return;
        List<WebSocket> all = new ArrayList<>();
        for (WebSocket c : wire.getConnections()) if (c.getAttachment() instanceof Session) all.add(c);
        closeLater(all, 4005, "Maintenance");
    }

    /**
     * Closes off this thread: the socket library may hold a connection's lock while it reports the
     * close, and that report waits for this server's lock.
     */
    private static void closeLater(List<WebSocket> conns, int code, String reason) {
        Thread thread = new Thread(() -> {
            for (WebSocket c : conns) c.close(code, reason);
        }, "Backend close");
        thread.setDaemon(true);
        thread.start();
    }

    /** A notification to one player, or to everyone signed in when player is null. */
    public synchronized void notify(UUID player, String title, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty("message", message);
        if (player == null) broadcast("notification", data);
        else send(players.get(player), "notification", data);
    }

    /** content_update of a kind: "release" (with version), "servers" or "client-config". */
    public synchronized void contentUpdate(String kind, String version) {
        JsonObject data = new JsonObject();
        data.addProperty("kind", kind);
        if (version != null) data.addProperty("version", version);
        broadcast("content_update", data);
    }

    /** Replaces the forbidden Fabric mod ids and pushes them to everyone signed in. */
    public synchronized void setForbiddenMods(List<String> mods) {
        forbiddenMods = new JsonArray();
        for (String mod : mods) forbiddenMods.add(mod);
        broadcast("integrity_rules", rules());
    }

    public synchronized void integrityBlock(UUID player, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        send(players.get(player), "integrity_block", data);
    }

    // --- socket --------------------------------------------------------------

    private final class Wire extends WebSocketServer {
        private final CountDownLatch started;

        Wire(CountDownLatch started) {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            this.started = started;
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            if (handshake.getResourceDescriptor().startsWith("/relay")) {
                conn.setAttachment(relay.end(conn));
                return;
            }
            Session session = new Session(handshake.getFieldValue("Host"));
            conn.setAttachment(session);
            JsonObject data = new JsonObject();
            data.addProperty("serverId", session.serverId);
            send(conn, "auth_challenge", data);
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            if (conn.getAttachment() instanceof Relay.End end) {
                end.feed(text.getBytes(StandardCharsets.UTF_8));
                return;
            }
            try {
                JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
                JsonElement data = frame.get("data");
                handle(conn, str(frame, "type"), data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
            } catch (RuntimeException e) {
                log("err", "[socket] bad frame: " + e);
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer bytes) {
            if (conn.getAttachment() instanceof Relay.End end) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                end.feed(data);
            } else {
                voice(conn, bytes);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            if (conn.getAttachment() instanceof Relay.End end) end.close();
            else if (conn.getAttachment() instanceof Session) closed(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) started.countDown();
            log("err", "[socket] " + ex);
        }
    }

    private synchronized void handle(WebSocket conn, String type, JsonObject data) {
        received.merge(String.valueOf(type), 1, Integer::sum);
        Session s = session(conn);
        if ("auth".equals(type)) {
            auth(conn, s, data);
            return;
        }
        Player p = s.player;
        if (p == null) {
            if ("command".equals(type)) result(conn, false, "Sign in to Welsaro first.", data);
            return;
        }
        switch (type) {
            case "presence" -> presence(p, data);
            case "friend_request" -> friendRequest(p, str(data, "name"));
            case "friend_accept" -> friendAccept(p, players.get(uuid(data, "uuid")));
            case "friend_deny" -> friendDeny(p, players.get(uuid(data, "uuid")));
            case "friend_remove" -> friendRemove(p, players.get(uuid(data, "uuid")));
            case "dm_send" -> dmSend(p, players.get(uuid(data, "to")), str(data, "text"));
            case "dm_history" -> dmHistory(conn, p, uuid(data, "with"), data.has("before") ? data.get("before").getAsLong() : 0);
            case "dm_read" -> p.unread.remove(uuid(data, "with"));
            case "party_invite" -> partyInvite(p, players.get(uuid(data, "to")));
            case "party_accept" -> partyAccept(p, parties.get(str(data, "party")));
            case "party_decline" -> partyDecline(p, parties.get(str(data, "party")));
            case "party_leave" -> { if (p.party != null) leave(p); }
            case "party_kick" -> partyKick(p, players.get(uuid(data, "uuid")));
            case "party_warp" -> partyWarp(p, str(data, "server"));
            case "world_host" -> worldHost(conn, s, p, data);
            case "world_invite" -> worldInvite(p, players.get(uuid(data, "to")));
            case "world_join" -> worldJoin(conn, s, p, players.get(uuid(data, "host")));
            case "world_stop" -> stopHosting(p);
            case "request_cosmetics" -> requestCosmetics(conn, data);
            case "equip_cosmetic" -> equip(p, str(data, "id"), data.has("equipped") && data.get("equipped").getAsBoolean());
            case "emote" -> emote(p, str(data, "emoteId"));
            case "emote_wheel" -> {
                if (data.has("slots") && data.get("slots").isJsonArray()) p.wheel = data.getAsJsonArray("slots");
            }
            case "command" -> command(conn, p, data);
            case "console_open" -> consoleOpen(conn, s, p, data.has("after") ? data.get("after").getAsLong() : 0);
            case "console_close" -> s.console = false;
            default -> log("err", "[socket] unknown frame type '" + type + "' from " + p.name);
        }
    }

    private void auth(WebSocket conn, Session s, JsonObject data) {
        if (s.player != null) return;
        UUID id = uuid(data, "uuid");
        String name = str(data, "username");
        JsonObject result = new JsonObject();
        Player p = id == null ? null : players.get(id);
        if (!s.serverId.equals(str(data, "serverId"))) {
            result.addProperty("message", "That sign-in answered another challenge.");
        } else if (id == null || name == null || name.isEmpty()) {
            result.addProperty("message", "No Minecraft account is signed in.");
        } else if (p != null && banned(p)) {
            result.addProperty("banned", true);
            result.addProperty("message", p.ban);
        } else if (maintenance) {
            result.addProperty("maintenance", true);
            result.addProperty("message", "Welsaro is down for maintenance - back soon.");
        } else {
            result.addProperty("success", true);
        }
        if (!result.has("success")) {
            result.addProperty("success", false);
            send(conn, "auth_result", result);
            // Closed as maintenance closes everyone, so the client tries again later.
            if (result.has("maintenance")) closeLater(List.of(conn), 4005, "Maintenance");
            return;
        }
        p = account(id);
        p.name = name;
        p.known = true;
        s.player = p;
        p.conns.add(conn);
        p.state = "launcher".equals(str(data, "clientType")) ? "launcher" : "menu";
        p.server = null;
        result.add("owned", strings(p.owned));
        result.add("equipped", strings(p.equipped));
        result.add("emotes", strings(p.emotes));
        result.add("emoteWheel", p.wheel);
        if (p.role != null) result.add("role", p.role);
        result.addProperty("console", p.console);
        result.addProperty("coins", p.coins);
        result.addProperty("coinsName", "Coins");
        send(conn, "auth_result", result);
        send(conn, "cosmetic_catalog", catalogFor(s));
        send(conn, "integrity_rules", rules());
        send(p, "friends", friendsOf(p));
        changed(p);
        stats();
        log("out", "[auth] " + name + " (" + p.uuid + ") via " + str(data, "clientType") + " v" + str(data, "version"));
    }

    private synchronized void closed(WebSocket conn) {
        Player p = session(conn).player;
        if (p == null || !p.conns.remove(conn) || p.online()) return;
        p.state = "offline";
        p.server = null;
        p.lastSeen = System.currentTimeMillis();
        stopHosting(p);
        changed(p);
        stats();
        log("out", "[disconnect] " + p.name);
    }

    private void presence(Player p, JsonObject data) {
        p.state = "ingame".equals(str(data, "state")) ? "ingame" : "menu";
        p.server = "ingame".equals(p.state) ? str(data, "server") : null;
        if (!"ingame".equals(p.state)) p.guestOf = null;
        changed(p);
    }

    /** Friends and party see a player's new status. */
    private void changed(Player p) {
        for (UUID f : p.friends) {
            Player friend = players.get(f);
            if (friend != null) send(friend, "friends", friendsOf(friend));
        }
        if (p.party != null) pushParty(p.party);
    }

    private void stats() {
        int online = 0;
        for (Player p : players.values()) if (p.online()) online++;
        JsonObject data = new JsonObject();
        data.addProperty("online", online);
        broadcast("stats", data);
    }

    // --- friends -------------------------------------------------------------

    private void friendRequest(Player p, String name) {
        Player t = null;
        for (Player candidate : players.values()) if (candidate.name.equalsIgnoreCase(name == null ? "" : name)) t = candidate;
        if (t == null) toast(p, "Friends", "No Welsaro player is called " + name + ".", null);
        else if (t == p) toast(p, "Friends", "You can't add yourself.", null);
        else if (p.friends.contains(t.uuid)) toast(p, "Friends", t.name + " is already your friend.", t.uuid);
        else if (p.incoming.contains(t.uuid)) friendAccept(p, t);
        else {
            p.outgoing.add(t.uuid);
            t.incoming.add(p.uuid);
            send(p, "friends", friendsOf(p));
            send(t, "friends", friendsOf(t));
            toast(p, "Friends", "Friend request sent to " + t.name + ".", t.uuid);
            toast(t, "Friend request", p.name + " wants to be your friend.", p.uuid);
        }
    }

    private void friendAccept(Player p, Player t) {
        if (t == null || !p.incoming.remove(t.uuid)) return;
        t.outgoing.remove(p.uuid);
        p.outgoing.remove(t.uuid);
        t.incoming.remove(p.uuid);
        p.friends.add(t.uuid);
        t.friends.add(p.uuid);
        send(p, "friends", friendsOf(p));
        send(t, "friends", friendsOf(t));
        toast(t, "Friends", p.name + " accepted your friend request.", p.uuid);
    }

    private void friendDeny(Player p, Player t) {
        if (t == null || !p.incoming.remove(t.uuid)) return;
        t.outgoing.remove(p.uuid);
        send(p, "friends", friendsOf(p));
        send(t, "friends", friendsOf(t));
    }

    private void friendRemove(Player p, Player t) {
        if (t == null) return;
        p.friends.remove(t.uuid);
        t.friends.remove(p.uuid);
        p.outgoing.remove(t.uuid);
        t.incoming.remove(p.uuid);
        send(p, "friends", friendsOf(p));
        send(t, "friends", friendsOf(t));
    }

    private JsonObject friendsOf(Player p) {
        JsonObject data = new JsonObject();
        data.add("friends", entries(p.friends, p));
        data.add("incoming", entries(p.incoming, p));
        data.add("outgoing", entries(p.outgoing, p));
        return data;
    }

    private JsonArray entries(Set<UUID> ids, Player viewer) {
        JsonArray out = new JsonArray();
        for (UUID id : ids) {
            Player f = players.get(id);
            if (f == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("uuid", f.uuid.toString());
            o.addProperty("name", f.name);
            o.addProperty("online", f.online());
            o.addProperty("state", f.state);
            if (f.server != null) {
                o.addProperty("server", f.server);
                String serverName = web.serverName(f.server);
                if (serverName != null) o.addProperty("serverName", serverName);
            }
            if (f.role != null) o.add("role", f.role);
            o.addProperty("lastSeen", f.lastSeen);
            o.addProperty("unread", viewer.unread.getOrDefault(f.uuid, 0));
            o.addProperty("joinable", f.hosting != null && f.hosting.invited.contains(viewer.uuid));
            out.add(o);
        }
        return out;
    }

    // --- direct messages -----------------------------------------------------

    private void dmSend(Player p, Player t, String text) {
        String body = text == null ? "" : text.trim();
        if (t == null || !p.friends.contains(t.uuid)) {
            toast(p, "Messages", "You can only message your friends.", null);
            return;
        }
        if (body.isEmpty()) return;
        JsonObject message = new JsonObject();
        message.addProperty("id", UUID.randomUUID().toString());
        message.addProperty("from", p.uuid.toString());
        message.addProperty("to", t.uuid.toString());
        message.addProperty("text", body);
        // Strictly rising, so the "before" cursor never splits two messages of one millisecond.
        lastAt = Math.max(System.currentTimeMillis(), lastAt + 1);
        message.addProperty("at", lastAt);
        threads.computeIfAbsent(thread(p.uuid, t.uuid), k -> new ArrayList<>()).add(message);
        t.unread.merge(p.uuid, 1, Integer::sum);
        JsonObject out = message.deepCopy();
        out.addProperty("fromName", p.name);
        send(p, "dm", out);
        send(t, "dm", out);
    }

    /** The newest page older than {@code before} (all when 0), oldest first. */
    private void dmHistory(WebSocket conn, Player p, UUID with, long before) {
        if (with == null) return;
        List<JsonObject> all = threads.getOrDefault(thread(p.uuid, with), List.of());
        int end = 0;
        while (end < all.size() && (before <= 0 || all.get(end).get("at").getAsLong() < before)) end++;
        int start = Math.max(0, end - PAGE);
        JsonObject data = new JsonObject();
        data.addProperty("with", with.toString());
        JsonArray messages = new JsonArray();
        for (JsonObject m : all.subList(start, end)) messages.add(m);
        data.add("messages", messages);
        data.addProperty("more", start > 0);
        send(conn, "dm_history", data);
    }

    private static String thread(UUID a, UUID b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    // --- party ---------------------------------------------------------------

    private void partyInvite(Player p, Player t) {
        if (t == null || t == p || !p.friends.contains(t.uuid)) {
            toast(p, "Party", "You can only invite your friends.", null);
            return;
        }
        if (!t.online()) {
            toast(p, "Party", t.name + " isn't online.", t.uuid);
            return;
        }
        Party party = p.party;
        if (party == null) {
            party = new Party();
            party.leader = p.uuid;
            party.members.add(p.uuid);
            parties.put(party.id, party);
            p.party = party;
        } else if (!party.leader.equals(p.uuid)) {
            toast(p, "Party", "Only the party leader can invite.", null);
            return;
        }
        if (party.members.contains(t.uuid)) return;
        party.invited.add(t.uuid);
        JsonObject data = new JsonObject();
        data.addProperty("party", party.id);
        data.add("from", who(p));
        send(t, "party_invite", data);
        pushParty(party);
    }

    private void partyAccept(Player p, Party party) {
        if (party == null || !party.invited.remove(p.uuid)) {
            toast(p, "Party", "That party invite has expired.", null);
            return;
        }
        if (p.party != null) leave(p);
        party.members.add(p.uuid);
        p.party = party;
        pushParty(party);
    }

    private void partyDecline(Player p, Party party) {
        if (party == null || !party.invited.remove(p.uuid)) return;
        pushParty(party);
    }

    private void partyKick(Player p, Player t) {
        Party party = p.party;
        if (party == null || t == null || t == p || !party.leader.equals(p.uuid)) return;
        if (party.members.contains(t.uuid)) leave(t);
        else if (party.invited.remove(t.uuid)) pushParty(party);
    }

    private void partyWarp(Player p, String server) {
        Party party = p.party;
        if (party == null || server == null || server.isEmpty() || !party.leader.equals(p.uuid)) return;
        JsonObject data = new JsonObject();
        data.addProperty("server", server);
        data.addProperty("leader", p.name);
        for (UUID m : party.members) if (!m.equals(p.uuid)) send(players.get(m), "party_warp", data);
    }

    private void leave(Player p) {
        Party party = p.party;
        party.members.remove(p.uuid);
        p.party = null;
        send(p, "party", new JsonObject());
        if (party.members.isEmpty()) {
            parties.remove(party.id);
            return;
        }
        if (party.leader.equals(p.uuid)) party.leader = party.members.get(0);
        pushParty(party);
    }

    private void pushParty(Party party) {
        JsonObject data = new JsonObject();
        data.addProperty("id", party.id);
        data.addProperty("leader", party.leader.toString());
        data.addProperty("voice", true);
        JsonArray members = new JsonArray();
        for (UUID m : party.members) {
            Player member = players.get(m);
            JsonObject o = who(member);
            o.addProperty("online", member.online());
            o.addProperty("inGame", "ingame".equals(member.state));
            members.add(o);
        }
        data.add("members", members);
        JsonArray invites = new JsonArray();
        for (UUID m : party.invited) invites.add(who(players.get(m)));
        data.add("invites", invites);
        for (UUID m : party.members) send(players.get(m), "party", data);
    }

    // --- world sharing -------------------------------------------------------

    private void worldHost(WebSocket conn, Session s, Player p, JsonObject data) {
        if (p.hosting == null) {
            p.hosting = new Hosting(p);
            hostings.put(p.hosting.token, p.hosting);
        }
        p.hosting.world = str(data, "name");
        p.hosting.version = str(data, "version");
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", true);
        answer.addProperty("token", p.hosting.token);
        answer.addProperty("session", p.hosting.session);
        answer.add("relay", relayFor(s));
        send(conn, "world_hosting", answer);
        log("out", "[world] " + p.name + " shares \"" + p.hosting.world + "\"");
    }

    private void worldInvite(Player p, Player t) {
        if (p.hosting == null) return;
        if (t == null || !p.friends.contains(t.uuid) || !t.online()) {
            toast(p, "World invite", "You can only invite friends who are online.", null);
            return;
        }
        p.hosting.invited.add(t.uuid);
        JsonObject data = new JsonObject();
        data.add("from", who(p));
        if (p.hosting.world != null) data.addProperty("world", p.hosting.world);
        if (p.hosting.version != null) data.addProperty("version", p.hosting.version);
        send(t, "world_invite", data);
        send(t, "friends", friendsOf(t));
    }

    private void worldJoin(WebSocket conn, Session s, Player p, Player host) {
        JsonObject answer = new JsonObject();
        Hosting h = host == null ? null : host.hosting;
        if (h == null || !h.invited.contains(p.uuid)) {
            answer.addProperty("ok", false);
            answer.addProperty("error", h == null ? "That world isn't shared any more." : "You need an invite to join that world.");
        } else {
            String token = UUID.randomUUID().toString();
            tickets.put(token, new Ticket(h, System.currentTimeMillis() + TICKET_MILLIS));
            p.guestOf = host;
            answer.addProperty("ok", true);
            answer.addProperty("token", token);
            if (h.world != null) answer.addProperty("world", h.world);
            if (h.version != null) answer.addProperty("version", h.version);
            answer.add("relay", relayFor(s));
        }
        send(conn, "world_join", answer);
    }

    private void stopHosting(Player p) {
        Hosting h = p.hosting;
        if (h == null) return;
        p.hosting = null;
        hostings.remove(h.token);
        tickets.values().removeIf(t -> t.hosting() == h);
        relay.dropHost(h.token);
        changed(p);
    }

    /** The relay is this same port: raw TCP by host and port, or WebSocket at /relay. */
    private JsonObject relayFor(Session s) {
        JsonObject relay = new JsonObject();
        if (s.host != null && !s.host.isEmpty()) {
            int colon = s.host.lastIndexOf(':');
            relay.addProperty("host", colon > 0 && !s.host.endsWith("]") ? s.host.substring(0, colon) : s.host);
            relay.addProperty("url", "ws://" + s.host + "/relay");
        }
        relay.addProperty("port", port());
        return relay;
    }

    /** For the relay: whether a host may register with this token. */
    synchronized boolean isHostToken(String token) {
        return token != null && hostings.containsKey(token);
    }

    /** For the relay: the host token a guest's ticket leads to, or null when unknown or expired. */
    synchronized String ticketHost(String ticket) {
        Ticket t = ticket == null ? null : tickets.get(ticket);
        if (t == null || t.expires() < System.currentTimeMillis()) return null;
        return t.hosting().token;
    }

    // --- cosmetics and emotes ------------------------------------------------

    /** The catalogue with its relative texture and model paths made absolute for this connection. */
    private JsonObject catalogFor(Session s) {
        JsonObject out = catalog.deepCopy();
        String base = "http://" + (s.host == null || s.host.isEmpty() ? "localhost:" + port() : s.host);
        for (JsonElement e : out.getAsJsonArray("cosmetics")) {
            JsonObject c = e.getAsJsonObject();
            for (String key : new String[] {"texture", "model"}) {
                if (c.has(key) && c.get(key).getAsString().startsWith("/")) c.addProperty(key, base + c.get(key).getAsString());
            }
        }
        return out;
    }

    private void requestCosmetics(WebSocket conn, JsonObject data) {
        JsonArray out = new JsonArray();
        if (data.has("uuids") && data.get("uuids").isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray("uuids")) {
                Player p = players.get(parse(e.isJsonPrimitive() ? e.getAsString() : null));
                if (p != null && p.known) out.add(loadout(p));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("players", out);
        send(conn, "player_cosmetics", answer);
    }

    /** Equips an owned, enabled cosmetic in place of any other of its type, or takes one off. */
    private void equip(Player p, String id, boolean on) {
        if (id == null) return;
        if (!on) {
            p.equipped.remove(id);
        } else if (!p.owned.contains(id) || !types.containsKey(id) || disabled.contains(id)) {
            // Refused: the owned list goes back, and the client strips what it may not wear.
            send(p, "owned_cosmetics", owned(p));
            log("out", "[cosmetics] " + p.name + " may not wear " + id);
            return;
        } else if (!p.equipped.contains(id)) {
            p.equipped.removeIf(other -> types.get(id).equals(types.get(other)));
            p.equipped.add(id);
        }
        broadcastLoadout(p);
    }

    private void emote(Player p, String id) {
        if (id != null && (!p.emotes.contains(id) || disabled.contains(id))) {
            send(p, "owned_cosmetics", owned(p));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("uuid", p.uuid.toString());
        data.add("emoteId", id == null ? JsonNull.INSTANCE : new JsonPrimitive(id));
        for (Player other : players.values()) if (other != p) send(other, "player_emote", data);
    }

    private void broadcastLoadout(Player p) {
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(loadout(p));
        data.add("players", list);
        for (Player other : players.values()) if (other != p) send(other, "player_cosmetics", data);
    }

    private JsonObject loadout(Player p) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", p.uuid.toString());
        o.add("cosmetics", strings(p.equipped));
        if (p.role != null) o.add("role", p.role);
        return o;
    }

    private JsonObject owned(Player p) {
        JsonObject data = new JsonObject();
        data.add("owned", strings(p.owned));
        data.add("emotes", strings(p.emotes));
        data.add("emoteWheel", p.wheel);
        return data;
    }

    private JsonObject roleUpdate(Player p) {
        JsonObject data = new JsonObject();
        if (p.role != null) data.add("role", p.role);
        data.addProperty("console", p.console);
        return data;
    }

    private JsonObject rules() {
        JsonObject data = new JsonObject();
        data.add("mods", forbiddenMods);
        return data;
    }

    // --- voice ---------------------------------------------------------------

    /** [group][pcm] in, [sender uuid][group][pcm] out to the party (group 1) or the same game server (0). */
    private synchronized void voice(WebSocket conn, ByteBuffer frame) {
        Player p = session(conn).player;
        if (p == null || !frame.hasRemaining()) return;
        int group = frame.get(frame.position());
        ByteBuffer out = ByteBuffer.allocate(16 + frame.remaining());
        out.putLong(p.uuid.getMostSignificantBits()).putLong(p.uuid.getLeastSignificantBits()).put(frame).flip();
        byte[] bytes = out.array();
        String place = place(p);
        for (Player other : players.values()) {
            if (other == p) continue;
            boolean reach = group == 1 ? p.party != null && p.party.members.contains(other.uuid) : place != null && place.equals(place(other));
            if (reach) for (WebSocket c : other.conns) if (c.isOpen()) c.send(bytes);
        }
    }

    /** Where a player is in game: the server address, or the shared world they host or joined. */
    private static String place(Player p) {
        if (!"ingame".equals(p.state)) return null;
        if (p.hosting != null) return "world:" + p.uuid;
        if (p.guestOf != null && p.guestOf.hosting != null) return "world:" + p.guestOf.uuid;
        return p.server == null ? null : p.server.toLowerCase(Locale.ROOT);
    }

    // --- commands and the console --------------------------------------------

    private void command(WebSocket conn, Player p, JsonObject data) {
        boolean console = data.has("console") && data.get("console").getAsBoolean();
        Result r = run(str(data, "command") == null ? "" : str(data, "command").trim(), p, console);
        result(conn, r.ok(), r.output(), data);
        log("out", "[command] " + p.name + ": " + str(data, "command") + " -> " + (r.ok() ? "ok" : "failed"));
    }

    private void result(WebSocket conn, boolean ok, String output, JsonObject request) {
        JsonObject data = new JsonObject();
        data.addProperty("ok", ok);
        data.addProperty("output", output);
        if (request.has("console") && request.get("console").getAsBoolean()) data.addProperty("console", true);
        send(conn, "command_result", data);
    }

    /**
     * Runs a command for a player ({@code by}) or for the operator (null, standard input). Players
     * have help and online; console access adds bans, ban, unban and roles; the rest is the
     * operator's. Returns whether it worked and its output.
     */
    synchronized Result run(String line, Player by, boolean console) {
        String[] a = line.split("\\s+", 3);
        String cmd = a[0].toLowerCase(Locale.ROOT);
        boolean admin = by == null || (console && by.console);
        if (console && by != null && !by.console) return new Result(false, "You don't have console access.");
        String rest = line.length() > a[0].length() ? line.substring(a[0].length()).trim() : "";
        Player target = a.length > 1 ? byName(a[1]) : null;
        switch (cmd) {
            case "help":
                return new Result(true, "Commands: help, online"
                        + (admin ? ", bans, ban <player> [duration, e.g. 7d] [reason], unban <player>, roles" : "")
                        + (by == null ? ", notify <player|*> <text>, release <version>, content <servers|client-config>,"
                        + " maintenance <on|off>, rules [modid...], block <player> [message],"
                        + " role <player> <json|none>, console <player> <on|off>, stop" : ""));
            case "online": {
                StringBuilder out = new StringBuilder();
                int n = 0;
                for (Player p : players.values()) {
                    if (!p.online()) continue;
                    n++;
                    out.append(String.format("%n  %-15s %s", p.name, p.state + (p.server != null ? " (" + p.server + ")" : "")));
                }
                return new Result(true, n + " online:" + out);
            }
            default:
                break;
        }
        if (!admin) return new Result(false, "Unknown command: " + cmd + " (try help)");
        switch (cmd) {
            case "bans": {
                StringBuilder out = new StringBuilder();
                for (Player p : players.values()) {
                    if (banned(p)) out.append("\n  ").append(p.name).append(": ").append(p.ban)
                            .append(p.banUntil > 0 ? " (until " + Instant.ofEpochMilli(p.banUntil) + ")" : "");
                }
                return new Result(true, out.length() == 0 ? "Nobody is banned." : "Banned:" + out);
            }
            case "roles": {
                StringBuilder out = new StringBuilder();
                for (Player p : players.values()) {
                    if (p.role != null || p.console) out.append("\n  ").append(p.name).append(": ")
                            .append(p.role != null ? str(p.role, "id") : "default").append(p.console ? ", console" : "");
                }
                return new Result(true, out.length() == 0 ? "Nobody has a role." : "Roles:" + out);
            }
            case "ban": {
                if (target == null) return new Result(false, "Usage: ban <player> [duration, e.g. 7d] [reason]");
                // An optional duration first (30m, 12h, 7d, 2w), as the console's hint shows.
                String[] words = a.length > 2 ? a[2].split("\\s+", 2) : new String[] {""};
                long millis = duration(words[0]);
                String reason = millis == 0 ? (a.length > 2 ? a[2] : null) : words.length > 1 ? words[1] : null;
                ban(target.uuid, reason, millis);
                return new Result(true, "Banned " + target.name + (millis > 0 ? " for " + words[0] : "") + ".");
            }
            case "unban":
                if (target == null) return new Result(false, "Usage: unban <player>");
                unban(target.uuid);
                return new Result(true, "Unbanned " + target.name + ".");
            default:
                break;
        }
        if (by != null) return new Result(false, "Unknown command: " + cmd + " (try help)");
        String arg = a.length > 2 ? a[2] : "";
        switch (cmd) {
            case "notify":
                if (a.length < 3 || (target == null && !a[1].equals("*"))) return new Result(false, "Usage: notify <player|*> <text>");
                notify(target == null ? null : target.uuid, "Welsaro", arg);
                return new Result(true, "Sent.");
            case "release":
                if (a.length < 2) return new Result(false, "Usage: release <version>");
                contentUpdate("release", a[1]);
                return new Result(true, "Announced " + a[1] + ".");
            case "content":
                if (a.length < 2) return new Result(false, "Usage: content <servers|client-config>");
                contentUpdate(a[1], null);
                return new Result(true, "Pushed " + a[1] + ".");
            case "maintenance":
                setMaintenance(rest.equalsIgnoreCase("on"));
                return new Result(true, "Maintenance " + (maintenance ? "on" : "off") + ".");
            case "rules":
                setForbiddenMods(rest.isEmpty() ? List.of() : List.of(rest.split("\\s+")));
                return new Result(true, "Forbidden mods: " + forbiddenMods);
            case "block":
                if (target == null) return new Result(false, "Usage: block <player> [message]");
                integrityBlock(target.uuid, a.length > 2 ? arg : "This client was blocked by Welsaro's integrity check.");
                return new Result(true, "Blocked " + target.name + ".");
            default:
                break;
        }
        if (target == null || a.length < 3) return new Result(false, "Unknown command or player (try help)");
        switch (cmd) {
            case "role":
                setRole(target.uuid, arg.equalsIgnoreCase("none") ? null : JsonParser.parseString(arg).getAsJsonObject());
                return new Result(true, "Role set.");
            case "console":
                grantConsole(target.uuid, arg.equalsIgnoreCase("on"));
                return new Result(true, "Console " + (target.console ? "granted to " : "taken from ") + target.name + ".");
            default:
                return new Result(false, "Unknown command: " + cmd + " (try help)");
        }
    }

    private void consoleOpen(WebSocket conn, Session s, Player p, long after) {
        JsonObject data = new JsonObject();
        if (!p.console) {
            data.addProperty("denied", true);
            data.addProperty("message", "You don't have console access.");
            send(conn, "console_log", data);
            return;
        }
        s.console = true;
        // A cursor from before a restart, or older than what is kept, replays everything.
        boolean reset = after > seq || (!log.isEmpty() && after < log.get(0).get("seq").getAsLong() - 1);
        JsonArray lines = new JsonArray();
        for (JsonObject line : log) if (reset || line.get("seq").getAsLong() > after) lines.add(line);
        data.add("lines", lines);
        data.addProperty("seq", seq);
        if (reset) data.addProperty("reset", true);
        send(conn, "console_log", data);
    }

    /** A server log line: printed, kept for replay and sent to open consoles. */
    synchronized void log(String kind, String text) {
        JsonObject line = new JsonObject();
        line.addProperty("seq", ++seq);
        line.addProperty("at", System.currentTimeMillis());
        line.addProperty("kind", kind);
        line.addProperty("text", text);
        log.add(line);
        if (log.size() > LOG_LINES) log.remove(0);
        (kind.equals("err") ? System.err : System.out).println(text);
        if (wire == null) return;
        JsonObject data = new JsonObject();
        JsonArray lines = new JsonArray();
        lines.add(line);
        data.add("lines", lines);
        data.addProperty("seq", seq);
        for (WebSocket c : wire.getConnections()) {
            if (c.getAttachment() instanceof Session s && s.console && s.player != null && s.player.console) send(c, "console_log", data);
        }
    }

    // --- helpers -------------------------------------------------------------

    /** Whether the player's ban still lasts; one whose time is up is lifted. */
    private static boolean banned(Player p) {
        if (p.ban != null && p.banUntil > 0 && System.currentTimeMillis() >= p.banUntil) p.ban = null;
        return p.ban != null;
    }

    /** A duration such as 30m, 12h, 7d or 2w in milliseconds; 0 for anything else. */
    private static long duration(String text) {
        if (!text.matches("\\d{1,6}[smhdw]")) return 0;
        long n = Long.parseLong(text.substring(0, text.length() - 1));
        return n * switch (text.charAt(text.length() - 1)) {
            case 's' -> 1000L;
            case 'm' -> 60_000L;
            case 'h' -> 3_600_000L;
            case 'd' -> 86_400_000L;
            default -> 604_800_000L;
        };
    }

    private Player account(UUID uuid) {
        return players.computeIfAbsent(uuid, Player::new);
    }

    private Player byName(String nameOrUuid) {
        UUID id = parse(nameOrUuid);
        if (id != null) return players.get(id);
        for (Player p : players.values()) if (p.name.equalsIgnoreCase(nameOrUuid)) return p;
        return null;
    }

    private static Session session(WebSocket conn) {
        return conn.getAttachment();
    }

    private void toast(Player p, String title, String message, UUID about) {
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty("message", message);
        if (about != null) data.addProperty("player", about.toString());
        send(p, "notification", data);
    }

    private static JsonObject who(Player p) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", p.uuid.toString());
        o.addProperty("name", p.name);
        return o;
    }

    private void broadcast(String type, JsonObject data) {
        for (Player p : players.values()) send(p, type, data);
    }

    private static void send(Player p, String type, JsonObject data) {
        if (p != null) for (WebSocket c : p.conns) send(c, type, data);
    }

    private static void send(WebSocket conn, String type, JsonObject data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("data", data);
        if (conn.isOpen()) conn.send(frame.toString());
    }

    private static JsonArray strings(Iterable<String> values) {
        JsonArray out = new JsonArray();
        for (String v : values) out.add(v);
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static UUID uuid(JsonObject o, String key) {
        return parse(str(o, key));
    }

    private static UUID parse(String raw) {
        try {
            return raw == null ? null : UUID.fromString(raw);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
