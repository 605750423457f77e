/*
 * Holds the server-supplied client settings as one immutable Config snapshot behind a volatile
 * field, so the getters never block and every value they return comes from the same reply. refresh
 * and refreshIfStale both take LOCK and go through fetch. fetch swaps in a new snapshot only after
 * a whole reply has parsed, and any failure keeps the old one. Until the first successful fetch,
 * every getter returns the defaults built from an empty JSON object.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The client settings the Welsaro server hands out, fetched over HTTP and cached for every thread
 * that reads them.
 *
 * <p>{@code GET Constants.httpBase() + "/api/client-config"} answers a JSON object. Every field is optional:
 * <pre>
 * {
 *   "discordAppId": "1234567890",   Rich Presence application id; missing or empty turns Rich Presence off
 *   "discordImage": "welsaro",      Rich Presence image asset key; missing or empty gives "welsaro"
 *   "spotifyClientId": "abc123",    Spotify app client id; missing or empty means Spotify isn't set up
 *   "whatsNew": {                   the main menu's "what's new" card
 *     "enabled": true,              missing means the card is hidden
 *     "title": "What's new",        missing gives "What's new"
 *     "lines": ["...", "..."]       one bullet per entry
 *   }
 * }
 * </pre>
 * A 2xx reply replaces the whole config, so a field it leaves out returns to its default. Any
 * other reply, or a failed request, keeps the values already held.
 */
public final class RemoteConfig {

    /** refreshIfStale fetches again once the last attempt is this old. */
    private static final long MAX_AGE_MS = 10 * 60_000L;
    /**
     * Serializes fetches, so two threads never request at once, and the age check and fetch in
     * refreshIfStale happen as one step.
     */
    private static final Object LOCK = new Object();
    /** Swapped whole in one volatile write, so readers see either the old config or the new one. */
    private static volatile Config config = new Config(new JsonObject());
    /**
     * Starts at zero, so the current time minus fetchedAt is huge and the first refreshIfStale
     * always fetches.
     */
    private static volatile long fetchedAt;

    private RemoteConfig() {
    }

    /** Fetches the config now, blocking. A second caller waits for the running fetch, then fetches again. */
    public static void refresh() {
        synchronized (LOCK) {
            fetch();
        }
    }

    public static void refreshIfStale() {
        synchronized (LOCK) {
            // Uses >=, so an attempt made exactly MAX_AGE_MS ago is fetched again. The check runs
            // under LOCK, so a thread that waited behind a running fetch sees its fresh stamp and
            // skips its own request.
            if (System.currentTimeMillis() - fetchedAt >= MAX_AGE_MS) {
                fetch();
            }
        }
    }

    public static String getDiscordAppId() {
        return config.discordAppId;
    }

    public static String getDiscordImage() {
        return config.discordImage;
    }

    public static String getSpotifyClientId() {
        return config.spotifyClientId;
    }

    public static boolean isWhatsNewEnabled() {
        return config.whatsNewEnabled;
    }

    public static String getWhatsNewTitle() {
        return config.whatsNewTitle;
    }

    public static List<String> getWhatsNewLines() {
        return config.whatsNewLines;
    }

    private static void fetch() {
        try {
            Http.Response response = Http.getJson(Constants.httpBase() + "/api/client-config", null);
            // A non-2xx reply becomes an exception, so it takes the same logging path as a network
            // failure and leaves config untouched.
            if (!response.ok()) {
                throw new IllegalStateException("HTTP " + response.status);
            }
            // The Config is fully built before this assignment, so a parse error thrown in its
            // constructor never leaves a half-filled config visible to readers.
            config = new Config(response.body);
        } catch (Exception e) {
            Client.LOGGER.warn("Could not load the client config: {}", e.toString());
        } finally {
            // Stamped on failure too, so a failing server is asked again only after MAX_AGE_MS.
            fetchedAt = System.currentTimeMillis();
        }
    }

    /**
     * Immutable snapshot: all fields are final and the list is unmodifiable, so it can be shared
     * across threads once it is published through the volatile field.
     */
    private static final class Config {
        final String discordAppId;
        final String discordImage;
        final String spotifyClientId;
        final boolean whatsNewEnabled;
        final String whatsNewTitle;
        final List<String> whatsNewLines;

        /** A field of the wrong JSON type throws, which fails the fetch and keeps the old config. */
        Config(JsonObject json) {
            discordAppId = string(json, "discordAppId", null);
            discordImage = string(json, "discordImage", "welsaro");
            spotifyClientId = string(json, "spotifyClientId", null);
            JsonObject news = json.has("whatsNew") ? json.getAsJsonObject("whatsNew") : new JsonObject();
            whatsNewEnabled = news.has("enabled") && news.get("enabled").getAsBoolean();
            whatsNewTitle = string(news, "title", "What's new");
            List<String> lines = new ArrayList<>();
            if (news.has("lines")) {
                for (JsonElement line : news.getAsJsonArray("lines")) {
                    lines.add(line.getAsString());
                }
            }
            // The wrapped list is local to this constructor, so nothing else holds a writable
            // reference and callers of getWhatsNewLines cannot change the snapshot.
            whatsNewLines = Collections.unmodifiableList(lines);
        }

        private static String string(JsonObject json, String key, String def) {
            JsonElement element = json.get(key);
            // A missing key, a JSON null and an empty string all fall back to def, e.g.
            // "discordImage": "" yields "welsaro". A number comes back as its text through
            // getAsString.
            String value = element == null || element.isJsonNull() ? null : element.getAsString();
            return value == null || value.isEmpty() ? def : value;
        }
    }
}
