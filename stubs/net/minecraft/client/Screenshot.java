// Stand-in for Minecraft (not the real game): screenshots; with no renderer, the image is the window's size, blank.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public class Screenshot {
    /** Saves under a dated name. */
    public static void grab(File gameDirectory, Consumer<Component> messageConsumer) {
        grab(gameDirectory, null, messageConsumer);
    }

    /** Saves to screenshots/ under the game directory as PNG, then tells the callback how it went. */
    public static void grab(File gameDirectory, String filename, Consumer<Component> messageConsumer) {
        File dir = new File(gameDirectory, "screenshots");
        dir.mkdir();
        File file = filename == null ? getFile(dir) : new File(dir, filename);
        try {
            ImageIO.write(new BufferedImage(Minecraft.getInstance().getWindow().getWidth(),
                    Minecraft.getInstance().getWindow().getHeight(), BufferedImage.TYPE_INT_RGB), "png", file);
            // The messages are literal English text, unlike Minecraft, which sends translatable
            // messages and makes the saved file's name a clickable link.
            messageConsumer.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            messageConsumer.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }

    /** The date and time, with _1, _2... added when that name is taken. */
    private static File getFile(File dir) {
        String name = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        File file = new File(dir, name + ".png");
        for (int i = 1; file.exists(); i++) file = new File(dir, name + "_" + i + ".png");
        return file;
    }
}
