/*
 * Downloads player head images on demand and caches them as textures keyed by UUID. get is the
 * only entry point. On a cache miss it marks the UUID in REQUESTED and queues download on a
 * two-thread pool. Later calls return the texture once the main thread has stored it in HEADS.
 * Both maps are concurrent because the download threads, the main thread and the callers of get
 * all touch them.
 */
package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Player head cache. get returns null until the download finishes and the texture is uploaded.
 */
public final class PlayerHeads
{
    private static final Map<UUID, Texture> HEADS = new ConcurrentHashMap<>();
    /**
     * Marks UUIDs that have already been queued. Entries are only ever added.
     */
    private static final Map<UUID, Boolean> REQUESTED = new ConcurrentHashMap<>();
    /**
     * Two daemon threads cap concurrent downloads and never keep the JVM alive.
     */
    private static final ExecutorService DOWNLOADS = Executors.newFixedThreadPool(2, runnable ->
    {
        // Both pool threads share this name.
        Thread thread = new Thread(runnable, "Welsaro-Heads");
        thread.setDaemon(true);
        return thread;
    });

    private PlayerHeads()
    {
    }

    public static Texture get(UUID uuid)
    {
        if (uuid == null)
        {
            return null;
        }

        Texture head = HEADS.get(uuid);

        // putIfAbsent ensures each UUID is queued only once. The mark is never cleared, so a
        // failed download is not retried.
        if (head == null && REQUESTED.putIfAbsent(uuid, Boolean.TRUE) == null)
        {
            DOWNLOADS.execute(() -> download(uuid));
        }

        return head;
    }

    private static void download(UUID uuid)
    {
        try
        {
            // The request names the UUID without dashes. Both timeouts are 10 seconds.
            HttpURLConnection connection = (HttpURLConnection)(new URL("https://mc-heads.net/avatar/" + uuid.toString().replace("-", "") + "/64")).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", "WelsaroClient");

            BufferedImage image;

            try (InputStream stream = connection.getInputStream())
            {
                // ImageIO.read returns null when no registered reader recognises the data, which
                // the null check below covers.
                image = ImageIO.read(stream);
            }

            if (image != null)
            {
                // The texture upload and the cache insert both run on the main thread. Only the
                // decoding happens on the download thread.
                Client.platform().runOnMainThread(() -> HEADS.put(uuid, Client.platform().uploadTexture("head/" + uuid.toString().replace("-", ""), image)));
            }
        }
        catch (Exception exception)
        {
            // Any failure, including an HTTP error raised by getInputStream, is only logged at
            // debug level.
            Client.LOGGER.debug("Could not download head for {}: {}", uuid, exception.toString());
        }
    }
}
