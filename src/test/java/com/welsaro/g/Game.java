package com.welsaro.g;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.main.Main;

import stub.backend.Backend;
import stub.web.WebServices;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The game stand-in booted with the mod, against the backend stand-in and the outside services'
 * stand-in (one per test class: each class runs in a JVM of its own).
 */
final class Game {
    static final WebServices WEB = new WebServices();
    static final Backend BACKEND = new Backend();
    static Main main;

    private Game() {
    }

    /** Boots the game as player with nothing listening at the backend's address: the client stays offline. */
    static Main offline(Path gameDir, String player) throws Exception {
        System.setProperty("welsaro.server", "ws://127.0.0.1:1");
        return Main.boot(gameDir, player);
    }

    /** Starts both stand-ins and points the mod at them; call before anything loads class a. */
    static void services() throws Exception {
        WEB.start();
        System.setProperty("welsaro.server", "ws://127.0.0.1:" + BACKEND.start(0));
        System.setProperty("welsaro.imgurClientId", "welsaro-test");
    }

    /** Boots the game as Steve and waits until the socket has signed in. */
    static void boot(Path gameDir) throws Exception {
        main = Main.boot(gameDir, "Steve");
        until("the socket to sign in", () -> d.INSTANCE.getSocketManager().isAuthenticated());
    }

    static void stop() {
        if (main != null) main.run("quit");
        BACKEND.stop();
        WEB.stop();
    }

    /** Ticks the game until the condition holds, for at most 20 seconds. */
    static void until(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for " + what);
            main.tick();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void click(float x, float y) {
        main.run("click " + x + " " + y);
    }

    static String clipboard() {
        return d.platform().getClipboard();
    }

    static List<String> opened() {
        try {
            return WEB.opened();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the session server saw the named player join (as the socket sign-in does). */
    static boolean joined(String name) {
        return WEB.joins().stream().anyMatch(join -> join.name().equals(name));
    }

    /**
     * Opens the Accounts screen as the main menu's account chip does and clicks the named
     * account's row (AccountsScreen's layout on the 427x240 GUI).
     */
    static void switchAccount(String name) {
        d.platform().openScreen(new AccountsScreen());
        List<Account> accounts = d.INSTANCE.getAccountManager().getAccounts();
        int row = accounts.stream().map(Account::getName).toList().indexOf(name);
        if (row < 0) fail("No account " + name);
        float height = Math.min(240 - 40, 96 + accounts.size() * 36);
        click(150, (240 - height) / 2 + 40 + row * 36 + 16);
    }
}
