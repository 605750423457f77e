/*
 * Runs the skin flow against Game.WEB with an account already listed in the launcher accounts
 * file. start() grants Steve Java Edition and writes welsaro/launcher-accounts.json, with a token
 * issued by Game.WEB, before booting. The test switches to that account and applies the second
 * library skin through clicks on SkinsScreen. It checks both the uploaded bytes and the skin the
 * game extracts, then presses Default and waits for the original skin on both sides.
 */
package com.welsaro.g;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/** The Skins screen: its first-open gallery, applying a library skin (worn at once) and going back to the default. */
class SkinsTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        Game.services();
        // The launcher signed Steve in with Microsoft; he owns Java Edition.
        Game.WEB.grantJavaEdition("Steve");
        Files.createDirectories(gameDir.resolve("welsaro"));
        // The UUID is random; only the name and the issued token tie this entry to Game.WEB's
        // account.
        Files.writeString(gameDir.resolve("welsaro/launcher-accounts.json"), "{\"accounts\":[{\"uuid\":\"" + UUID.randomUUID()
                + "\",\"name\":\"Steve\",\"accessToken\":\"" + Game.WEB.issueToken("Steve") + "\"}]}");
        Game.boot(gameDir);
    }

    @AfterAll
    static void stop() {
        Game.stop();
    }

    @Test
    void applyAndResetASkin() throws Exception {
        Game.switchAccount("Steve");
        // Waits until the session holds a non-empty access token, so the clicks below act on the
        // signed-in account.
        Game.until("the Microsoft session", () -> !Client.platform().session().getAccessToken().isEmpty());
        // The served skin before any change is kept as the baseline that Default must restore.
        byte[] before = Game.WEB.skin("Steve");
        SkinManager skins = Client.INSTANCE.getSkinManager();
        Client.platform().openScreen(new SkinsScreen());
        // The library fills only after the screen opens, and two entries make up the full
        // first-open gallery.
        Game.until("the gallery", () -> skins.getLibrary().size() == 2);
        assertEquals(List.of("Blue Hoodie", "Rose"), skins.getLibrary().stream().map(SkinManager.Skin::getName).toList());

        // The second card, Rose (slim), then Apply (SkinsScreen's layout on the 427x240 GUI).
        Game.click(270, 100);
        Game.click(80, 208);
        byte[] rose = Files.readAllBytes(skins.getDirectory().toPath().resolve("demo-rose.png"));
        // Done means that Game.WEB serves exactly demo-rose.png's bytes and that the manager
        // reports it is no longer busy.
        Game.until("the upload", () -> java.util.Arrays.equals(rose, Game.WEB.skin("Steve")) && !skins.isBusy());
        Game.main.run("join singleplayer World");
        // A fresh AvatarRenderState carries the game's own skin; the applied skin must differ from
        // it in body and be SLIM.
        PlayerSkin game = new AvatarRenderState().skin;
        assertNotEquals(game.body(), Game.extracted().skin.body());
        assertEquals(PlayerModelType.SLIM, Game.extracted().skin.model());
        Game.main.run("leave");

        // "Default", the left-most header button.
        Client.platform().openScreen(new SkinsScreen());
        // Default sits left of Folder and Refresh: starting at 387, each label's width plus 24 is
        // subtracted, so x ends at Default's left edge and the click lands 6 units inside it.
        float x = 387;
        for (String label : new String[]{"Folder", "Refresh", "Default"}) x -= Fonts.medium(7.0F).getWidth(label) + 24;
        Game.click(x + 6, 32);
        Game.until("the default skin", () -> java.util.Arrays.equals(before, Game.WEB.skin("Steve")));
        assertArrayEquals(before, Game.WEB.skin("Steve"));
        Game.main.run("join singleplayer World");
        // Polled because the restored skin reaches the extracted render state only some time after
        // joining.
        Game.until("the game's own skin again", () -> game.equals(Game.extracted().skin));
    }
}
