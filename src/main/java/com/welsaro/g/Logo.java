/*
 * Draws the logo texture, loading it the first time draw is called. image decodes the resource on
 * every call. draw keeps the uploaded texture in a static field and stops trying for the rest of
 * the run once loading has failed.
 */
package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Lazily uploads the logo on first draw.
 */
public final class Logo
{
    private static final String PATH = "/assets/welsaro/textures/gui/logo.png";

    private static Texture texture;
    /**
     * Set when the resource is missing, so the lookup and the warning happen only once.
     */
    private static boolean failed;

    private Logo()
    {
    }

    /**
     * Reads the resource fresh on every call. Returns null when it is absent or cannot be decoded.
     */
    public static BufferedImage image()
    {
        try (InputStream stream = Logo.class.getResourceAsStream("/assets/welsaro/textures/gui/logo.png"))
        {
            return stream == null ? null : ImageIO.read(stream);
        }
        catch (Exception exception)
        {
            return null;
        }
    }

    public static void draw(float x, float y, float size)
    {
        // If the upload throws, neither field changes, so the next draw tries again.
        if (texture == null && !failed)
        {
            BufferedImage image = image();

            if (image == null)
            {
                failed = true;
                Client.LOGGER.warn("Welsaro logo texture is missing");
                return;
            }

            // Uploaded under the name logo with smooth filtering and mipmaps.
            texture = Client.platform().uploadSmoothTexture("logo", image);
        }

        if (texture != null)
        {
            Draw.drawTexture(texture, x, y, size, size);
        }
    }
}
