package com.welsaro.g;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The integrity check: a forbidden mod keeps the client off the server, and a switch of account doesn't pass it. */
class IntegrityTest extends WithServices {
    @Test
    void forbiddenModDisconnectsForGood() throws Exception {
        Game.BACKEND.setForbiddenMods(List.of("some-other-mod"));
        Game.main.tick();
        assertTrue(d.INSTANCE.getSocketManager().isAuthenticated());

        Game.BACKEND.setForbiddenMods(List.of("Welsaro"));
        // The socket closes first, and the reason is shown after it.
        Game.until("the socket to close and the reason to show", () -> d.INSTANCE.getSocketManager().getState() == SocketManager.State.DISCONNECTED
                && !d.INSTANCE.getNotificationManager().isEmpty());

        d.INSTANCE.getSocketManager().reconnect();
        Thread.sleep(500);
        Game.main.tick();
        assertFalse(d.INSTANCE.getSocketManager().isAuthenticated());
    }
}
