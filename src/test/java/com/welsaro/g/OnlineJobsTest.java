/*
 * Drives one booted game client through its online features in a fixed order, against a local
 * backend started on a free port. boot() points the client at that backend through the
 * welsaro.server property before the game boots, then connects two Peer sockets. Each test acts
 * through game.run commands: ticks, clicks at GUI coordinates, typed text and key presses. It then
 * checks both the client's managers and the frames the peers receive. The game, backend and peers
 * are static and shared, so friends, party and world state carry from one test into the next. A
 * test run on its own may therefore not find what it expects.
 */
package com.welsaro.g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import stub.backend.Backend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The client's online jobs against the backend stand-in on a free loopback port, through the game
 * as booted from fabric.mod.json and the screens as a user clicks them (the host's 854x480 window
 * at GUI scale 2: 427x240). Alice is this client; Bob and Carol are plain socket clients. The
 * tests run in order: each starts from the friends and party the one before it left.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OnlineJobsTest {
    /**
     * Alice's id is derived from her name, so the tests can match it against the uuid, from and
     * host fields in the peers' frames without asking the client.
     */
    private static final UUID ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8));
    /**
     * The server joined in several tests; test 5 also expects this exact string back in Bob's
     * party_warp frame.
     */
    private static final String SERVER = "play.example.net:25565";

    /**
     * Because the field is static, JUnit makes one directory for the whole class, and every test
     * shares the same game directory.
     */
    @TempDir
    static Path gameDir;

    /**
     * These are set in boot() and released in stop(); every test uses the same instances.
     */
    private static Backend backend;
    private static Main game;
    private static Peer bob, carol;

    @BeforeAll
    static void boot() throws Exception {
        backend = new Backend();
        // Port 0 lets the backend take any free port, and the value returned is what both the
        // client property and the peers dial.
        int port = backend.start(0);
        // This must be set before Main.boot, which starts the client that connects to this
        // address.
        System.setProperty("welsaro.server", "ws://localhost:" + port);
        game = Main.boot(gameDir, "Alice");
        // Each Peer constructor blocks until its own sign-in succeeds, so both are online before
        // any test runs; with Alice that makes the three that test 1 waits for.
        bob = new Peer(port, "Bob");
        carol = new Peer(port, "Carol");
    }

    @AfterAll
    static void stop() {
        // Each null check covers a boot() that threw part-way; peers close first, then the game
        // quits, then the backend stops.
        if (bob != null) bob.close();
        if (carol != null) carol.close();
        if (game != null) game.run("quit");
        if (backend != null) backend.stop();
    }

    private static SocialManager social() {
        // The manager is read through the singleton on every call rather than kept in a field.
        return Client.INSTANCE.getSocialManager();
    }

    /** Ticks the game until the condition holds, for at most 10 s. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 s from the first check.
        long end = System.currentTimeMillis() + 10_000;
        // The condition is tested before any tick, so one that already holds returns at once;
        // otherwise each pass runs one game tick so the client handles incoming frames, then
        // sleeps 20 ms.
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            game.run("tick");
            Thread.sleep(20);
        }
    }

    private static void open(Screen screen) {
        Client.platform().openScreen(screen);
        // Drawing a frame after opening lays the screen out, so later clicks land on buttons that
        // exist.
        game.run("screen");
    }

    private static void click(float x, float y) {
        // Coordinates are cut to whole GUI pixels; rowY(1) = 119 is sent as 119, and the following
        // screen command draws the click's result.
        game.run("click " + (int) x + " " + (int) y);
        game.run("screen");
    }

    private static boolean lists(JsonObject friends, String key, UUID who) {
        // This is true when any entry of the named array in a friends frame carries who's uuid
        // string.
        for (JsonElement e : friends.getAsJsonArray(key)) if (e.getAsJsonObject().get("uuid").getAsString().equals(who.toString())) return true;
        return false;
    }

    // FriendsScreen at 427x240: panel (10,12) 407x216; list rows at y = 82 + 26i, x 20..190, row
    // buttons k at x = 170 - 20k, 18 wide; thread header buttons k at x = 389 - 22k, y 55..73.
    private static final int ROW_X = 60, HEADER_Y = 64;

    private static float rowY(int i) {
        // This gives a point 11 pixels into row i; row 1 gives 82 + 26 + 11 = 119. Row indices
        // count the section headers too.
        return 82 + 26 * i + 11;
    }

    private static void openThread(int row) {
        // A fresh screen is opened each time, so the row layout matches the current friends and
        // party and not an older frame's.
        open(new FriendsScreen());
        click(ROW_X, rowY(row));
    }

    @Test
    @Order(1)
    void signsInAndSeesWhoIsOnline() throws Exception {
        // Three online means Alice plus both peers, who signed in during boot.
        await("sign-in", () -> Client.INSTANCE.getSocketManager().isAuthenticated());
        await("the online count", () -> social().getOnlineCount() == 3);
        open(new FriendsScreen());
        // The line reads 0 online because neither peer is Alice's friend yet.
        assertTrue(Game.shows(Fonts.medium(7.5f), "0 online - 3 on Welsaro"));
    }

    @Test
    @Order(2)
    void friendRequestTypedByNameIsAcceptedByTheOtherPlayer() throws Exception {
        // Sign-in is checked again so this test also works right after boot.
        await("sign-in", () -> Client.INSTANCE.getSocketManager().isAuthenticated());
        open(new FriendsScreen());
        // This focuses the add-friend field near the panel's top, types Bob's name and submits it
        // with a key press.
        click(60, 63);
        game.run("type Bob");
        game.run("key 257");

        // Bob's friends frame must list Alice under incoming before he accepts.
        bob.await("friends", data -> lists(data, "incoming", ALICE));
        bob.send("friend_accept", "uuid", ALICE.toString());
        await("Bob as a friend", () -> social().getFriend(bob.uuid) != null);
        // Acceptance also clears the request from Alice's outgoing list, not only adds the friend.
        assertTrue(social().getOutgoing().isEmpty());
    }

    @Test
    @Order(3)
    void acceptingARequestInTheScreenMakesFriends() throws Exception {
        // Carol asks by name, so the backend resolves Alice from her username.
        carol.send("friend_request", "name", "Alice");
        await("Carol's request", () -> !social().getIncoming().isEmpty());
        open(new FriendsScreen());
        // Rows: REQUESTS, Carol, FRIENDS, Bob; Accept is Carol's second button.
        click(159, rowY(1));

        // The click reaches Carol as a friends frame listing Alice under friends. Accept at x 159
        // is row button 1, which spans 170 - 20 = 150 to 168.
        carol.await("friends", data -> lists(data, "friends", ALICE));
        await("Carol as a friend", () -> social().getFriend(carol.uuid) != null);
        // Accepting uses up the only incoming request.
        assertTrue(social().getIncoming().isEmpty());
    }

    @Test
    @Order(4)
    void directMessageIsEchoedAndKeptInHistory() throws Exception {
        // Rows: FRIENDS, Bob, Carol.
        openThread(1);
        // This focuses the message field at the thread's bottom, types, then clicks the send
        // button at the field's right end.
        click(250, 207);
        game.run("type hello bob");
        click(380, 207);

        // The text only appears in the conversation once the backend echoes it back, so the test
        // waits for it by content.
        await("the echo", () -> social().getConversation(bob.uuid).getMessages().stream().anyMatch(m -> m.getText().equals("hello bob")));
        // Bob's copy must name Alice in its from field.
        bob.await("dm", data -> data.get("text").getAsString().equals("hello bob") && data.get("from").getAsString().equals(ALICE.toString()));

        // Carol's message, sent while her thread is closed, comes with its history once the thread is opened.
        JsonObject dm = new JsonObject();
        // The frame is built by hand because dm_send needs two keys, to and text, which the
        // single-pair send overload cannot carry.
        dm.addProperty("to", ALICE.toString());
        dm.addProperty("text", "hi alice");
        carol.send("dm_send", dm);
        // The unread count rises on Alice's side while Carol's thread is closed.
        await("Carol's message", () -> social().getFriend(carol.uuid).getUnread() > 0);
        openThread(2);
        // Opening the thread loads its history, which holds Carol's message.
        await("the history", () -> social().getConversation(carol.uuid).getMessages().stream().anyMatch(m -> m.getText().equals("hi alice")));
    }

    @Test
    @Order(5)
    void partyInviteFromTheThreadAndWarpToTheLeadersServer() throws Exception {
        // One manager is held for the whole test; its getters are polled after each tick.
        Party party = Client.INSTANCE.getPartyManager();
        openThread(1);
        // This header button on Bob's thread sends him a party invite.
        click(376, HEADER_Y);
        // Any party_invite matches; only its party id is needed to accept.
        String id = bob.await("party_invite", data -> true).get("party").getAsString();
        bob.send("party_accept", "party", id);
        // Two members with Alice still leader shows the accept reached her.
        await("Bob in the party", () -> party.getMembers().size() == 2 && party.isLeader());

        // Warp sends the leader's current server, so Alice joins one first.
        game.run("join server " + SERVER);
        open(new FriendsScreen());
        // Rows: PARTY (Leave, Warp), Alice, Bob, FRIENDS...
        click(159, rowY(0));
        // Warp at x 159 is row button 1, and Bob's frame must carry the server Alice joined.
        bob.await("party_warp", data -> data.get("server").getAsString().equals(SERVER));

        // Bob leaves; the party stays Alice's until she leaves it too (its Leave button).
        bob.send("party_leave", new JsonObject());
        // After Bob leaves, Alice is a party of one and still its leader.
        await("Bob to leave", () -> party.getMembers().size() == 1 && party.isLeader());
        open(new FriendsScreen());
        // Leave is row button 0, spanning 170..188 with its middle at 179.
        click(179, rowY(0));
        await("the party to end", () -> !party.inParty());
    }

    @Test
    @Order(6)
    void emotePutInAWheelSlotPlaysForTheOtherPlayer() throws Exception {
        // The test joins only when not already in a world, so it works alone or after test 5's
        // join.
        if (!Client.platform().inWorld()) game.run("join server " + SERVER);
        EmoteManager emotes = Client.INSTANCE.getEmoteManager();
        // The grant makes the backend push a new owned list, which the await below sees.
        backend.grant(ALICE, "wave");
        await("wave owned", () -> !emotes.getOwnedEmotes().isEmpty());
        Emote wave = emotes.getOwnedEmotes().get(0);
        assertEquals("wave", wave.getId());

        // CosmeticsScreen at 427x240, emotes tab: row 0 at y 80; wheel slot k at x 265 + 18k, Play at x 219..259.
        open(CosmeticsScreen.emotes());
        // Wheel slot 2 starts at 265 + 36 = 301, so the click at 309 lands inside it and puts the
        // owned emote there.
        click(273 + 18 * 2, 91);
        assertEquals(2, emotes.slotOf(wave));
        // Play spans 219..259 and is clicked at its middle, 239; Bob sees the result as a
        // player_emote frame.
        click(239, 91);
        bob.await("player_emote", data -> data.get("uuid").getAsString().equals(ALICE.toString())
                && data.get("emoteId").getAsString().equals("wave"));

        // The next owned list from the server carries the wheel it stored.
        backend.grant(ALICE, "hat_cone");
        CosmeticManager cosmetics = Client.INSTANCE.getCosmeticManager();
        // The hat grant only brings a fresh owned list; the assertion after it shows slot 2
        // survived that list.
        await("hat owned", () -> cosmetics.isOwned(cosmetics.getRegistry().get("hat_cone")));
        assertEquals(2, emotes.slotOf(wave));
    }

    @Test
    @Order(7)
    void unownedCapeIsRefusedAndWornOnceGranted() throws Exception {
        CosmeticManager cosmetics = Client.INSTANCE.getCosmeticManager();
        // The catalogue arrives after sign-in, so the cape's entry can be null until then.
        await("the catalogue", () -> cosmetics.getRegistry().get("cape_stripe") != null);
        Cosmetic cape = cosmetics.getRegistry().get("cape_stripe");
        // The cape's place among capes fixes its card in a three-column grid.
        int i = cosmetics.getRegistry().getByType(CosmeticType.CAPE).indexOf(cape);
        // CosmeticsScreen at 427x240: Capes tab at (174,62); card i at x 150 + 82(i%3), y 80 + 70(i/3), 76x64.
        open(new CosmeticsScreen());
        click(174, 62);
        // This is the centre of card i: 38 and 32 are half of 76 and 64. For i = 0 it is (188,
        // 112).
        float x = 150 + 82 * (i % 3) + 38, y = 80 + 70 * (i / 3f) + 32;

        click(x, y);
        // The cape is not owned yet, so the click leaves it unequipped.
        assertFalse(cosmetics.getSelf().isEquipped(cape));

        backend.grant(ALICE, "cape_stripe");
        await("the cape owned", () -> cosmetics.isOwned(cape));
        // The same card, now owned, is equipped by the click.
        click(x, y);
        await("the server to equip it", () -> backend.equipped(ALICE).contains("cape_stripe"));
        // The refused click sent nothing: the equip just made is the only one that reached the server.
        assertEquals(1, backend.received("equip_cosmetic"));
        // Bob is sent Alice's new loadout with the cape in it.
        bob.await("player_cosmetics", data -> data.toString().contains("cape_stripe"));
    }

    @Test
    @Order(8)
    void discoveryListsTheBackendsServers() throws Exception {
        game.run("open multiplayer");
        click(381, 16); // Discover, which WelsaroFabric puts at the top right of the 427-wide screen
        assertInstanceOf(DiscoveryScreen.class, Client.platform().currentScreen());
        // Both servers the backend lists for this game's version, by name.
        await("the listed servers", () -> Game.shows(Fonts.semibold(9.5f), "This Machine") && Game.shows(Fonts.semibold(9.5f), "Snapshot Test"));
    }

    @Test
    @Order(9)
    void sharedWorldCarriesTheGuestsBytesToTheHost() throws Exception {
        // The local world provides the LAN port that shared-world joins are forwarded to.
        game.run("join singleplayer World");
        openThread(1);
        // This header button sends Bob a world invite from Alice.
        click(354, HEADER_Y);
        bob.await("world_invite", data -> data.getAsJsonObject("from").get("uuid").getAsString().equals(ALICE.toString()));
        // This is the port the local world was opened on; it must be above 0.
        int lan = game.minecraft().getSingleplayerServer().getPort();
        assertTrue(lan > 0);

        // A listener bound on that loopback port receives what the host side forwards; accept
        // gives up after 5 s.
        try (ServerSocket world = new ServerSocket(lan, 5, InetAddress.getLoopbackAddress())) {
            world.setSoTimeout(5000);
            bob.send("world_join", "host", ALICE.toString());
            // The ok reply carries the relay's address and the guest's token.
            JsonObject ticket = bob.await("world_join", data -> data.get("ok").getAsBoolean());
            JsonObject relay = ticket.getAsJsonObject("relay");
            Socket guest = null;
            // The host's link may still be dialling the relay; a refused guest tries again.
            for (long end = System.currentTimeMillis() + 5000; guest == null; Thread.sleep(100)) {
                Socket s = new Socket(relay.get("host").getAsString(), relay.get("port").getAsInt());
                s.setSoTimeout(5000);
                // The guest hello is one JSON line with t and token, ended by a newline like every
                // relay line.
                s.getOutputStream().write(("{\"t\":\"guest\",\"token\":\"" + ticket.get("token").getAsString() + "\"}\n").getBytes(StandardCharsets.UTF_8));
                JsonObject answer = JsonParser.parseString(line(s.getInputStream())).getAsJsonObject();
                if (answer.get("ok").getAsBoolean()) guest = s;
                else {
                    s.close();
                    assertTrue(System.currentTimeMillis() < end, "relay refused the guest: " + answer);
                }
            }
            // Bytes the guest writes must reach the world listener unchanged; both sockets close
            // at the block's end.
            try (Socket in = world.accept(); Socket out = guest) {
                out.getOutputStream().write("handshake".getBytes(StandardCharsets.UTF_8));
                in.setSoTimeout(5000);
                // readNBytes(9) waits for all nine bytes of the word, or stops early at end of
                // stream.
                assertArrayEquals("handshake".getBytes(StandardCharsets.UTF_8), in.getInputStream().readNBytes(9));
            }
        }
    }

    @Test
    @Order(10)
    void joiningAFriendsWorldCarriesTheGameToTheHost() throws Exception {
        JsonObject world = new JsonObject();
        world.addProperty("name", "Bob's World");
        world.addProperty("version", Client.platform().minecraftVersion());
        // Bob announces a hosted world; the backend answers with world_hosting, whose token his
        // host link needs.
        bob.send("world_host", world);
        String token = bob.await("world_hosting", data -> true).get("token").getAsString();
        bob.send("world_invite", "to", ALICE.toString());
        // Bob's world becomes joinable on Alice's side once his invite arrives.
        await("Bob's world to be joinable", () -> social().getFriend(bob.uuid).isJoinable());

        // The test itself opens Bob's host link through relay(); the host role sends no id.
        try (Socket host = relay("host", token, null)) {
            // The host link's first line must confirm it.
            assertTrue(line(host.getInputStream()).contains("\"ok\":true"));
            openThread(1);
            click(323, HEADER_Y); // Join their world, the fourth header button
            // Join makes the game show a ConnectScreen whose address is where the relay accepts
            // this join.
            await("the game to connect", () -> game.minecraft().gui.screen() instanceof ConnectScreen);
            ServerAddress to = ((ConnectScreen) game.minecraft().gui.screen()).address();
            // The stand-in game opens no connection: this socket is the one the game would open.
            try (Socket client = new Socket(to.getHost(), to.getPort())) {
                client.getOutputStream().write("handshake".getBytes(StandardCharsets.UTF_8));
                // When that connection arrives, the relay tells the host link on a new line, with
                // the id of the connection.
                String id = JsonParser.parseString(line(host.getInputStream())).getAsJsonObject().get("id").getAsString();
                // A data link opened with that id is paired with the game's connection, and the
                // nine bytes come out of it.
                try (Socket bridge = relay("data", token, id)) {
                    assertArrayEquals("handshake".getBytes(StandardCharsets.UTF_8), bridge.getInputStream().readNBytes(9));
                }
            }
        }
    }

    /** A connection to the backend's relay, opened as Bob's host link would: the handshake line {t, token[, id]}. */
    private static Socket relay(String role, String token, String id) throws IOException {
        // The hello is the JSON object's string form plus a newline, sent to the backend's own
        // port. The 5 s read timeout stops line() and readNBytes from blocking forever.
        JsonObject hello = new JsonObject();
        hello.addProperty("t", role);
        hello.addProperty("token", token);
        if (id != null) hello.addProperty("id", id);
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), backend.port());
        socket.setSoTimeout(5000);
        socket.getOutputStream().write((hello + "\n").getBytes(StandardCharsets.UTF_8));
        return socket;
    }

    @Test
    @Order(11)
    void graveOpensTheConsoleOnlyWithTheGrantAndShowsACommandsAnswer() throws Exception {
        // Joining puts the game in a world, and clearing the screen leaves none open before the
        // key is pressed.
        game.run("join server " + SERVER); // where no screen is open
        Client.platform().openScreen(null);
        game.run("key 96");
        // The tick lets the key take effect before the screen is checked.
        game.run("tick");
        // Without the grant, the key opens nothing.
        assertNull(Client.platform().currentScreen());

        backend.grantConsole(ALICE, true);
        // The grant reaches the client as a pushed frame, so isAllowed turns true only after some
        // ticks.
        await("console access", () -> Client.INSTANCE.getConsoleManager().isAllowed());
        game.run("key 96");
        game.run("tick");
        assertInstanceOf(ConsoleScreen.class, Client.platform().currentScreen());
        game.run("type help");
        game.run("key 257");
        // The console's help, which lists the commands console access adds.
        await("the answer", () -> Game.shows(Fonts.regular(6.5f), "Commands: help, online, bans"));
    }

    @Test
    @Order(12)
    void contentPushesAnnounceAReleaseAndFetchAgain() throws Exception {
        // A release push shows a toast naming the version.
        backend.contentUpdate("release", "9.9.9");
        await("the release toast", () -> Game.shows(Fonts.semibold(6.5f), "Welsaro 9.9.9"));

        // Request counts are taken before the pushes, since the awaits below need them to rise,
        // not to reach a fixed number.
        int lists = backend.requests("/api/servers"), configs = backend.requests("/api/client-config");
        backend.contentUpdate("servers", null);
        backend.contentUpdate("client-config", null);
        open(new DiscoveryScreen());
        // Each frame of the Discovery screen reads the server list, fetched again once the push is in.
        await("the server list fetched again", () -> !game.run("screen").isEmpty() && backend.requests("/api/servers") > lists);
        await("the client config fetched again", () -> backend.requests("/api/client-config") > configs);
    }

    @Test
    @Order(13)
    void anEmptyFrameOnTheRelaysWebSocketAddsNoByte() throws Exception {
        // onStart runs on the server's own thread; the latch holds the test until the port is
        // bound.
        CountDownLatch started = new CountDownLatch(1);
        WebSocketServer relay = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // An empty binary frame goes out before the answer line; the test shows it adds
                // nothing to the link's stream.
                conn.send(new byte[0]);
                conn.send("{\"ok\":true}\n");
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception e) {
            }
        };
        relay.start();
        started.await();
        // The link is closed by try-with-resources before the finally block stops the server.
        try (Relay link = Relay.openRelay("ws://127.0.0.1:" + relay.getPort() + "/relay", null, 0)) {
            assertEquals('{', link.input().read()); // the answer line's first byte, not a 0 for the empty frame
        } finally {
            // The server stops even when the assertion fails.
            relay.stop();
        }
    }

    private static String line(InputStream in) throws IOException {
        // The reader takes one byte at a time up to the newline, which is dropped. Bytes are
        // decoded as UTF-8 only at the end, so multi-byte characters are never split.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            // End of stream before the newline throws instead of returning a partial line.
            if (b < 0) throw new IOException("relay closed");
            out.write(b);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
