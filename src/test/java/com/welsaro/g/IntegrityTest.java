/*
 * Uses WithServices' backend to make the signed-in session hold a friend, a party and console
 * access, using a Peer connection as Bob and the backend's controls. It then turns on maintenance
 * to drop the socket, sets a forbidden-mod rule naming this client, and reconnects. After that it
 * waits for the block, and for the old connection's reader thread to end, before checking that
 * friends, party, online count and console access are all gone. Last, it lifts the rule and checks
 * that a further reconnect still doesn't authenticate.
 */
package com.welsaro.g;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The integrity check: a forbidden mod keeps the client off the server, clears what the session
 * had (frames the closed connection still delivers don't bring it back), and a switch of account
 * doesn't pass it.
 */
class IntegrityTest extends WithServices {
    @Test
    void forbiddenModDisconnectsForGood() throws Exception {
        SocketManager socket = Client.INSTANCE.getSocketManager();
        SocialManager social = Client.INSTANCE.getSocialManager();
        Party party = Client.INSTANCE.getPartyManager();
        // Bob becomes a friend and asks Steve into his party.
        Peer bob = new Peer(Game.BACKEND.port(), "Bob");
        bob.send("friend_request", "name", "Steve");
        Game.until("Bob's friend request", () -> !social.getIncoming().isEmpty());
        social.acceptFriend(bob.uuid);
        Game.until("Bob as a friend", () -> !social.getFriends().isEmpty());
        // The invite is addressed to the UUID of this game's current session.
        bob.send("party_invite", "to", Client.platform().session().getUuid().toString());
        Game.until("Bob's party invite", () -> !party.getInvites().isEmpty());
        party.accept(party.getInvites().get(0));
        // A rule that doesn't name this client, so the session is still authenticated before
        // maintenance.
        Game.BACKEND.setForbiddenMods(List.of("some-other-mod"));
        // Sent after the rules: once the console is allowed, the client has read the rules too.
        Game.BACKEND.grantConsole(Client.platform().session().getUuid(), true);
        Game.until("the party and console access", () -> party.inParty() && Client.INSTANCE.getConsoleManager().isAllowed());
        assertTrue(socket.isAuthenticated());

        // Back from maintenance with a rule naming this client's mod: the retry is blocked right
        // after it signs in, and the friends, party and online count sent next are not taken.
        Game.BACKEND.setMaintenance(true);
        // Maintenance closes the socket; the wait ends once the state is DISCONNECTED.
        Game.until("the maintenance close", () -> socket.getState() == SocketManager.State.DISCONNECTED);
        Game.BACKEND.setMaintenance(false);
        Game.BACKEND.setForbiddenMods(List.of("Welsaro"));
        socket.reconnect();
        // Both conditions are needed: DISCONNECTED alone would also match before the retry had
        // been read as blocked.
        Game.until("the block's reason to show", () -> socket.getState() == SocketManager.State.DISCONNECTED
                && Game.shows(Fonts.regular(6.5f), "Remove these mods to use Welsaro online"));
        // The socket library's reader stops once it has passed on the frames it had already read.
        Game.until("the closed connection's reader to stop", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("WebSocketConnectReadThread")));
        // Checked only after the reader thread is gone, so late frames from the closed connection
        // have had their chance to bring the state back.
        assertTrue(social.getFriends().isEmpty());
        assertFalse(party.inParty());
        // -1 stands for an unknown online count.
        assertEquals(-1, social.getOnlineCount());
        // What a dropped connection clears is cleared: Grave no longer opens the console.
        assertFalse(Client.INSTANCE.getConsoleManager().isAllowed());
        // Any screen is closed first, so a screen open afterwards could only come from the Grave
        // key; the tick is what handles the key press.
        Client.platform().openScreen(null);
        Game.main.run("key 96");
        Game.main.tick();
        assertNull(Client.platform().currentScreen());

        // Even with the rule lifted, the retry an account switch makes doesn't sign in.
        Game.BACKEND.setForbiddenMods(List.of());
        socket.reconnect();
        // Waits until the socket has left both CONNECTING and CONNECTED, so the check below reads
        // the final result of the sign-in.
        Game.until("any sign-in to end", () -> socket.getState() != SocketManager.State.CONNECTING
                && socket.getState() != SocketManager.State.CONNECTED);
        assertFalse(socket.isAuthenticated());
    }
}
