/*
 * Drives the screenshot flow in a joined world: a PNG is written where screenshots are saved, and
 * ScreenshotMixin's saved hook is invoked directly, once over an open screen and once with none.
 * Over a screen, only the "Screenshot saved" toast appears and the screen stays. With no screen,
 * ScreenshotToast opens, and its Upload button sends the file through Game.WEB and puts the
 * returned link on the clipboard.
 */
package com.welsaro.g;

import com.welsaro.client.v1_21.mixin.Hooks;
import com.welsaro.client.v1_21.mixin.ScreenshotMixin;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import stub.web.ImageServices;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A saved screenshot opens its card (over an open screen, a toast instead); the card's Upload puts the image on Imgur and its
 * link on the clipboard.
 */
class ScreenshotUploadTest extends WithServices {
    @Test
    void uploadPutsTheLinkOnTheClipboard() throws Exception {
        Game.main.run("join singleplayer World");
        Path shot = gameDir.resolve("screenshots/2026-01-01_12.00.00.png");
        Files.createDirectories(shot.getParent());
        // Any valid PNG works here, because the upload is later compared byte for byte with
        // whatever this line wrote.
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "png", shot.toFile());
        // Taken while a screen is open: the "saved" toast over it, not the card.
        Client.platform().openScreen(new FriendsScreen());
        saved(shot);
        assertInstanceOf(FriendsScreen.class, Client.platform().currentScreen());
        assertTrue(Game.shows(Fonts.semibold(6.5f), "Screenshot saved"));
        // Clearing the screen is what sends the second call down the card path instead of the
        // toast path.
        Client.platform().openScreen(null);
        saved(shot);
        assertInstanceOf(ScreenshotToast.class, Client.platform().currentScreen());

        // These are GUI coordinates of the card's Upload button, so moving that button in the
        // card's layout means updating them.
        Game.click(146, 216);
        // The clipboard is polled through Game.until rather than read at once; after the link
        // arrives, exactly one upload must be recorded, with this link and the file's exact bytes.
        Game.until("the link", () -> Game.clipboard().startsWith("https://i.imgur.com/"));
        List<ImageServices.Upload> uploads = Game.WEB.uploads();
        assertEquals(1, uploads.size());
        assertEquals(uploads.get(0).link(), Game.clipboard());
        assertArrayEquals(Files.readAllBytes(shot), uploads.get(0).data());
    }

    /** ScreenshotMixin's call once Screenshot.grab has saved the file. */
    private static void saved(Path shot) {
        // Hooks.call invokes the mixin method by name with the arguments the game passes after
        // saving: the game directory, the file name, a message consumer that ignores its message
        // and a non-cancellable CallbackInfo, then the screenshot folder and the file.
        Hooks.call(ScreenshotMixin.class, "welsaro$onSaved", gameDir.toFile(), shot.getFileName().toString(),
                (java.util.function.Consumer<?>) message -> { }, new CallbackInfo("grab", false), shot.getParent().toFile(), shot.toFile());
    }
}
