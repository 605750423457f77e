/*
 * Starts the stub web services, marks which names own Java Edition or lack an Xbox profile, and
 * signs Bob in through the device-code API. It saves Bob to accounts.json with an expired
 * Minecraft token and his real refresh token, and only then boots the game from that directory.
 * The screen tests click at fixed GUI coordinates on the Accounts and Add Account screens. The
 * user's sign-in is finished by browsing the stub's link page with the copied code and a name.
 * Every test shares the one boot and its account list.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.web.WebServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Adding a Microsoft account by device code, switching to it (not while in a world), refreshing an
 * expired login, and the refusals.
 */
class MicrosoftAccountsTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        // The services run before any device code is asked for, including Bob's below.
        Game.services();
        // Bob and Alex own Java Edition; Carl doesn't, and Dave has no Xbox profile.
        Game.WEB.grantJavaEdition("Bob");
        Game.WEB.grantJavaEdition("Alex");
        Game.WEB.withoutXboxProfile("Dave");
        // Bob signed in earlier: his Minecraft token has run out, his refresh token still works.
        MicrosoftAuth.DeviceCode code = MicrosoftAuth.requestDeviceCode();
        Game.WEB.approveDeviceCode(code.userCode, "Bob");
        Account bob = MicrosoftAuth.pollDeviceCode(code, () -> false);
        JsonObject saved = new JsonObject();
        saved.addProperty("uuid", bob.getUuid().toString());
        saved.addProperty("name", "Bob");
        saved.addProperty("accessToken", "expired-token");
        // So small that Bob's saved login counts as expired when the game loads it.
        saved.addProperty("expiresAt", 1000L);
        saved.addProperty("refreshToken", bob.getRefreshToken());
        JsonArray accounts = new JsonArray();
        accounts.add(saved);
        Files.createDirectories(gameDir.resolve("welsaro"));
        // Written before `Game.boot`, so Bob is loaded as the first account.
        Files.writeString(gameDir.resolve("welsaro/accounts.json"), accounts.toString());
        Game.boot(gameDir);
    }

    @AfterAll
    static void stop() {
        Game.stop();
    }

    /** Opens "Add Microsoft account" from the Accounts screen, signs in on the page it opens as name. */
    private static void addAccount(String name) throws Exception {
        Client.platform().openScreen(new AccountsScreen());
        // Mirrors the Accounts panel's height, 96 plus 36 per account up to 200. With one account
        // that is 132, so the panel's top is (240 - 132) / 2 = 54 and the click lands at 54 + 132
        // - 24 = 162, on the centre x 213.
        float height = Math.min(200, 96 + Client.INSTANCE.getAccountManager().getAccounts().size() * 36);
        Game.click(213, (240 - height) / 2 + height - 24);
        assertInstanceOf(AddAccountScreen.class, Client.platform().currentScreen());
        // Cleared so that a non-empty clipboard proves the code was copied.
        Client.platform().setClipboard("");
        // "Open page" copies the code and opens the sign-in page once Microsoft has given a code.
        Game.until("the device code", () -> {
            // Clicked again and again, because the button does nothing until the code has arrived.
            Game.click(140, 154);
            return !Game.clipboard().isEmpty();
        });
        Game.until("the sign-in page", () -> Game.opened().contains("https://www.microsoft.com/link"));
        // Stands in for the user: the stub's link page gets the copied code and the name to sign
        // in as.
        WebServices.browse("https://www.microsoft.com/link?otc=" + Game.clipboard() + "&name=" + name);
    }

    @Test
    void addedAccountSignsTheSocketInAgain() throws Exception {
        addAccount("Alex");
        Game.until("the account to be added", () -> Client.INSTANCE.getAccountManager().getAccounts().stream()
                .anyMatch(account -> account.getName().equals("Alex")));
        // "Back to accounts" shows once the sign-in thread has finished the screen's last stage.
        Game.until("back to the accounts", () -> {
            // Clicked until the screen changes, since the button only appears once the sign-in
            // thread is done.
            Game.click(213, 166);
            return Client.platform().currentScreen() instanceof AccountsScreen;
        });

        Game.switchAccount("Alex");
        Game.until("the socket to sign in as Alex", () -> Game.joined("Alex") && Client.INSTANCE.getSocketManager().isAuthenticated());
        assertEquals("Alex", Client.platform().session().getName());
    }

    @Test
    void switchingToAnExpiredAccountRefreshesIt() throws Exception {
        // Index 0 is Bob, loaded from the file written before boot.
        Account bob = Client.INSTANCE.getAccountManager().getAccounts().get(0);
        assertTrue(bob.isExpired());
        Game.main.run("join singleplayer World");
        Game.switchAccount("Bob");
        // In a world the switch is refused with this message, and the session keeps its old name.
        assertTrue(Game.shows(Fonts.medium(7.5f), "Leave your world/server before switching accounts."));
        assertNotEquals("Bob", Client.platform().session().getName());
        Game.main.run("leave");

        Game.switchAccount("Bob");
        Game.until("the socket to sign in as Bob", () -> Game.joined("Bob") && Client.INSTANCE.getSocketManager().isAuthenticated());
        assertFalse(bob.isExpired());
        // The refresh replaced the expired token, handed the new one to the session, and saved it
        // in accounts.json.
        assertNotEquals("expired-token", bob.getAccessToken());
        assertEquals(bob.getAccessToken(), Client.platform().session().getAccessToken());
        assertTrue(Files.readString(gameDir.resolve("welsaro/accounts.json")).contains(bob.getAccessToken()));
    }

    @Test
    void accountsWithoutJavaEditionOrXboxAreRefused() throws Exception {
        addAccount("Carl");
        // Carl, without Java Edition, is refused on the screen and never added to the list.
        Game.until("the refusal", () -> Game.shows(Fonts.regular(8f), "doesn't own Minecraft: Java Edition"));
        assertTrue(Client.INSTANCE.getAccountManager().getAccounts().stream().noneMatch(account -> account.getName().equals("Carl")));

        // Dave goes through the API directly, so the exception and its exact message can be read.
        MicrosoftAuth.DeviceCode code = MicrosoftAuth.requestDeviceCode();
        Game.WEB.approveDeviceCode(code.userCode, "Dave");
        MicrosoftAuth.AuthException refused = assertThrows(MicrosoftAuth.AuthException.class, () -> MicrosoftAuth.pollDeviceCode(code, () -> false));
        assertEquals("This Microsoft account has no Xbox profile. Sign in at minecraft.net first.", refused.getMessage());
    }
}
