/*
 * Hands out uploaded textures for remote image URLs without blocking the caller. The first get for
 * a URL queues a download on a small daemon pool; later calls see the texture once the main thread
 * has stored it. Decoding runs on a pool thread, while the platform upload and the insertion into
 * TEXTURES are posted to the main thread. REQUESTED records every URL ever queued, separately from
 * the results.
 */
package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Cache of images keyed by URL string. get returns null until the download and upload complete.
 */
public final class Textures
{
    private static final Map<String, Texture> TEXTURES = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> REQUESTED = new ConcurrentHashMap<>();
    /**
     * Two daemon threads allow at most two downloads at once and do not keep the JVM alive at
     * exit; further requests wait in the pool's queue.
     */
    private static final ExecutorService DOWNLOADS = Executors.newFixedThreadPool(2, runnable ->
    {
        Thread thread = new Thread(runnable, "Welsaro-Images");
        thread.setDaemon(true);
        return thread;
    });

    private Textures()
    {
    }

    public static Texture get(String url)
    {
        if (url == null)
        {
            return null;
        }

        Texture texture = TEXTURES.get(url);

        // Each URL is queued at most once. It stays marked after a failure, so it is never fetched
        // again.
        if (texture == null && REQUESTED.putIfAbsent(url, Boolean.TRUE) == null)
        {
            DOWNLOADS.execute(() -> download(url));
        }

        return texture;
    }

    private static void download(String url)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
            // Both limits are 10 seconds, so a stalled host holds one of the two threads for about
            // that long per phase.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", "WelsaroClient");

            BufferedImage image;

            try (InputStream stream = connection.getInputStream())
            {
                image = ImageIO.read(stream);
            }

            // ImageIO.read returns null when no installed reader recognises the data; such a URL
            // stays requested and never gets a texture.
            if (image != null)
            {
                // The texture identifier depends only on the URL's hashCode.
                String identifier = "remote/" + Integer.toHexString(url.hashCode());
                // Upload and publish happen on the main thread. The download thread only decodes.
                Client.platform().runOnMainThread(() -> TEXTURES.put(url, Client.platform().uploadTexture(identifier, image)));
            }
        }
        catch (Exception exception)
        {
            // Any failure, including the exception getInputStream throws for an HTTP error status,
            // is logged at debug level only and leaves get returning null.
            Client.LOGGER.debug("Could not download {}: {}", url, exception.toString());
        }
    }
}
