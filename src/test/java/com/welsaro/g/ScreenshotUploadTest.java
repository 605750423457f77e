package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import stub.web.ImageServices;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/** The screenshot card's Upload: the image goes to Imgur and its link onto the clipboard. */
class ScreenshotUploadTest extends WithServices {
    @Test
    void uploadPutsTheLinkOnTheClipboard() throws Exception {
        Game.main.run("join singleplayer World");
        Path shot = gameDir.resolve("screenshots/2026-01-01_12.00.00.png");
        Files.createDirectories(shot.getParent());
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "png", shot.toFile());
        // What the game's screenshot hook calls once the file is saved.
        Screenshots.onSaved(shot.toString(), shot.getFileName().toString());
        assertInstanceOf(ScreenshotToast.class, d.platform().currentScreen());

        Game.click(146, 216);
        Game.until("the link", () -> Game.clipboard().startsWith("https://i.imgur.com/"));
        List<ImageServices.Upload> uploads = Game.WEB.uploads();
        assertEquals(1, uploads.size());
        assertEquals(uploads.get(0).link(), Game.clipboard());
        assertArrayEquals(Files.readAllBytes(shot), uploads.get(0).data());
    }
}
