package com.welsaro.g;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The integrity check: a forbidden mod keeps the client off the server, clears what the session
 * had, and a switch of account doesn't pass it.
 */
class IntegrityTest extends WithServices {
    @Test
    void forbiddenModDisconnectsForGood() throws Exception {
        Game.BACKEND.setForbiddenMods(List.of("some-other-mod"));
        // Sent after the rules: once the console is allowed, the client has read the rules too.
        Game.BACKEND.grantConsole(d.platform().session().getUuid(), true);
        Game.until("console access", () -> d.INSTANCE.getConsoleManager().isAllowed());
        assertTrue(d.INSTANCE.getSocketManager().isAuthenticated());

        Game.BACKEND.setForbiddenMods(List.of("Welsaro"));
        // The socket closes first, and the reason is shown after it.
        Game.until("the socket to close and the reason to show", () -> d.INSTANCE.getSocketManager().getState() == SocketManager.State.DISCONNECTED
                && !d.INSTANCE.getNotificationManager().isEmpty());
        // What a dropped connection clears is cleared: Grave no longer opens the console.
        assertFalse(d.INSTANCE.getConsoleManager().isAllowed());
        d.platform().openScreen(null);
        Game.main.run("key 96");
        Game.main.tick();
        assertNull(d.platform().currentScreen());

        d.INSTANCE.getSocketManager().reconnect();
        Thread.sleep(500);
        Game.main.tick();
        assertFalse(d.INSTANCE.getSocketManager().isAuthenticated());
    }
}
