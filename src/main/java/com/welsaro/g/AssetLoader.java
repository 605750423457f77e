package com.welsaro.g;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads asset files on a small background pool. HTTP downloads are written to a disk cache keyed by the URL hash, and
 * that cache is served when a later download fails.
 * <p>
 * The {@code builtin:} scheme skips the network entirely and reads bundled resources.
 */
public final class AssetLoader {

    /** URL prefix that names a file bundled with the client instead of fetched over HTTP. */
    public static final String BUILTIN = "builtin:";

    /**
     * 8 MiB, which is 8 388 608 bytes. The check runs after each chunk, so up to 8192 bytes past
     * the limit are buffered before the read fails. A file of exactly 8 MiB passes.
     */
    private static final int MAX_BYTES = 8 * 1024 * 1024;

    /**
     * Two daemon threads, so at most two loads run at once and they never keep the JVM alive on
     * exit.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "Welsaro-AssetLoader");
        thread.setDaemon(true);
        return thread;
    });

    private AssetLoader() {
    }

    /** Loads {@code url} asynchronously. Callback runs off the main thread; hop back before touching GL. */
    public static void load(String url, Callback callback) {
        EXECUTOR.execute(() -> {
            byte[] data;
            try {
                // Only exceptions from fetch reach onFailed; one thrown by onLoaded escapes the
                // task.
                data = fetch(url);
            } catch (Exception ex) {
                callback.onFailed(ex);
                return;
            }
            callback.onLoaded(data);
        });
    }

    /** Runs {@code task} off the main thread. */
    public static void background(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** Synchronous; call only off the main thread. Falls back to the cached copy when the download fails. */
    public static byte[] fetch(String url) throws IOException {
        if (url.startsWith(BUILTIN)) {
            return readBuiltin(url);
        }
        File cached = cacheFile(url);
        try {
            byte[] data = download(url);
            try {
                cached.getParentFile().mkdirs();
                Files.write(cached.toPath(), data);
            } catch (IOException ignored) {
                // A cache that can't be written still leaves the fresh download to return.
            }
            return data;
        } catch (IOException ex) {
            // Any IOException, including a non-200 status or a timeout, falls back to the last
            // saved copy.
            if (cached.exists()) {
                return Files.readAllBytes(cached.toPath());
            }
            throw ex;
        }
    }

    /** A bundled file, as bytes. {@code url} is a {@code builtin:} URL. */
    public static byte[] readBuiltin(String url) throws IOException {
        String resource = "/welsaro/builtin/" + url.substring(BUILTIN.length());
        try (InputStream in = AssetLoader.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("Missing built-in file " + resource);
            }
            return readAll(in, url);
        }
    }

    /**
     * URL of the file {@code name} in the same folder as {@code url}, or null if {@code name} is not a plain file name,
     * so it cannot walk up the directory tree.
     */
    public static String sibling(String url, String name) {
        // A backslash or ".." anywhere in the name is refused, not only as a whole segment.
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) {
            return null;
        }
        try {
            // Everything up to and including the last '/' is kept; with no '/' the result is just
            // the encoded name. URLEncoder writes spaces as '+', so they become %20. For example,
            // "a/b/c.json" with "x y.png" gives "a/b/x%20y.png".
            return url.substring(0, url.lastIndexOf('/') + 1)
                    + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both values are in milliseconds. The read timeout applies to each read, not to the whole
        // transfer.
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(15_000);
        connection.setRequestProperty("User-Agent", "WelsaroClient");
        // Any status other than 200 counts as a failure, which sends fetch to the cached copy.
        if (connection.getResponseCode() != 200) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            return readAll(in, url);
        }
    }

    /** Bounded, so a hostile or broken URL can't pull unbounded memory. */
    private static byte[] readAll(InputStream in, String what) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            out.write(chunk, 0, read);
            if (out.size() > MAX_BYTES) {
                throw new IOException("File too large: " + what);
            }
        }
        return out.toByteArray();
    }

    private static File cacheFile(String url) {
        // Every HTTP asset shares this one folder, with the file named by the SHA-1 hex of its URL
        // (40 characters).
        File dir = new File(Client.INSTANCE.getDirectory(), "cache/capes");
        return new File(dir, sha1(url));
    }

    private static String sha1(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception ex) {
            // Java platforms are required to provide SHA-1, so this path is not expected to run.
            // Names made here come from String.hashCode and differ from the SHA-1 names.
            return Integer.toHexString(value.hashCode());
        }
    }

    public interface Callback {
        void onLoaded(byte[] data);

        void onFailed(Exception exception);
    }
}
