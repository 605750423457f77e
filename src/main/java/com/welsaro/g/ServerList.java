/*
 * Keeps the server catalogue in a volatile list that readers take without waiting. Once fetchedAt
 * is older than MAX_AGE_MS, get kicks off refresh, which runs at most one daemon worker at a time,
 * guarded by LOADING. The worker asks the HTTP API for the catalogue of the running game version,
 * parses it into ServerInfo objects and swaps the list in. It records the outcome in failed and
 * stamps fetchedAt either way. find and nameFor match an address against entries by normalized
 * host, falling back to the last two domain labels. invalidate and populatePreview steer the cache
 * by rewriting fetchedAt.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The server catalogue, fetched in the background and held for a minute;
 * reading it never waits on the network.
 */
public final class ServerList {
    /**
     * The catalogue counts as stale once it is older than this; the next get() then starts a
     * background fetch.
     */
    private static final long MAX_AGE_MS = 60_000;

    /**
     * Starts empty, so get() returns an empty list until the first fetch has finished.
     */
    private static volatile List<ServerInfo> servers = Collections.emptyList();
    /**
     * Zero means never fetched, which makes the first get() start a fetch.
     */
    private static volatile long fetchedAt;
    /**
     * Written by the worker only after a fetch ends, and cleared by a success or by
     * populatePreview; volatile so the UI thread sees the change.
     */
    private static volatile boolean failed;
    /**
     * Set while a fetch runs, so at most one worker thread exists at a time.
     */
    private static final AtomicBoolean LOADING = new AtomicBoolean();

    private ServerList() {
    }

    /**
     * Never blocks: returns whatever list is held now, possibly stale or empty, and only starts a
     * refresh when it is older than MAX_AGE_MS.
     */
    public static List<ServerInfo> get() {
        // Uses >, so a list exactly MAX_AGE_MS old is not refetched yet. A call made while a fetch
        // runs reaches refresh but is dropped there.
        if (System.currentTimeMillis() - fetchedAt > MAX_AGE_MS) {
            refresh();
        }
        // When this call has just started a fetch, it still returns the old list, and the new one
        // appears on a later call.
        return servers;
    }

    /**
     * The friendly name of a server the user is connected to, or {@code null}
     * when it is not one Welsaro recognises. Matches by exact host first, then
     * by domain - so {@code play.hypixel.net} and {@code mc.hypixel.net} both
     * find Hypixel.
     */
    public static String nameFor(String address) {
        ServerInfo match = find(address);
        return match == null ? null : match.name;
    }

    /**
     * An exact host match wins even when a domain match came earlier in the list; otherwise the
     * first domain match in catalogue order is returned.
     */
    public static ServerInfo find(String address) {
        String host = host(address);
        if (host.isEmpty()) {
            return null;
        }
        ServerInfo domainMatch = null;
        // Going through get means a lookup may start a background fetch, but it only ever searches
        // the list held right now.
        for (ServerInfo server : get()) {
            String candidate = host(server.address);
            if (candidate.equals(host)) {
                return server;
            }
            // A domain match needs at least one dot, so a single-label host such as localhost can
            // only match exactly.
            if (domainMatch == null && domain(candidate).equals(domain(host)) && domain(host).contains(".")) {
                domainMatch = server;
            }
        }
        return domainMatch;
    }

    /**
     * Normalises for comparison, e.g. " Play.Hypixel.NET.:25565" becomes "play.hypixel.net". A
     * null address gives "", which find() treats as no match.
     */
    private static String host(String address) {
        if (address == null) {
            return "";
        }
        // Locale.ROOT keeps the lowercasing independent of the user's locale.
        String host = address.trim().toLowerCase(java.util.Locale.ROOT);
        // Drop a port, but keep an IPv6 literal intact.
        int colon = host.lastIndexOf(':');
        // Only a single colon is read as a port. Any address with more than one colon is left
        // unchanged.
        if (colon > 0 && host.indexOf(':') == colon) {
            host = host.substring(0, colon);
        }
        // Strips every trailing dot, so "a.net.." becomes "a.net".
        while (host.endsWith(".")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    private static String domain(String host) {
        if (host.matches("[0-9.]+")) {
            return host;
        }
        String[] parts = host.split("\\.");
        // Keeps the last two labels, e.g. "play.hypixel.net" becomes "hypixel.net".
        return parts.length <= 2 ? host : parts[parts.length - 2] + "." + parts[parts.length - 1];
    }

    /**
     * True from the moment refresh claims LOADING until the worker's finally clears it.
     */
    public static boolean isLoading() {
        return LOADING.get();
    }

    /** True when the last fetch failed, so the screen can offer a retry. */
    public static boolean hasFailed() {
        return failed;
    }

    /**
     * Keeps the current list; only forces the next get() to fetch.
     */
    public static void invalidate() {
        fetchedAt = 0;
    }

    public static void refresh() {
        // A refresh requested while one is running is dropped, not queued.
        if (!LOADING.compareAndSet(false, true)) {
            return;
        }
        Thread worker = new Thread(() -> {
            try {
                // The catalogue is requested for the running game version, passed as the version
                // query parameter.
                String version = Client.platform().minecraftVersion();
                Http.Response response = Http.getJson(Constants.httpBase() + "/api/servers?version=" + version, null);
                // A 2xx reply without a servers key is handled like an HTTP error, so the logged
                // message then shows a success status.
                if (!response.ok() || !response.body.has("servers")) {
                    throw new IllegalStateException("HTTP " + response.status);
                }
                // The whole list is swapped in one volatile write, so readers see either the old
                // list or the new one.
                servers = parse(response.body.getAsJsonArray("servers"));
                failed = false;
            } catch (Exception ex) {
                Client.LOGGER.warn("Could not load the server list: {}", ex.toString());
                failed = true;
            } finally {
                // Stamped on failure as well, so a failing server is retried only after MAX_AGE_MS
                // or invalidate(), not on every get().
                fetchedAt = System.currentTimeMillis();
                LOADING.set(false);
            }
        }, "Welsaro-Servers");
        // Daemon, so a fetch still in flight does not keep the JVM alive at exit.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Entries that are not objects, or that lack an id or address, are skipped. A value of the
     * wrong JSON type throws instead, which fails the whole fetch and keeps the previous list.
     */
    private static List<ServerInfo> parse(JsonArray array) {
        List<ServerInfo> out = new ArrayList<>();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            String id = string(entry, "id");
            String address = string(entry, "address");
            if (id.isEmpty() || address.isEmpty()) {
                continue;
            }
            List<String> tags = new ArrayList<>();
            // A tags value that is not an array is ignored instead of failing the entry.
            if (entry.has("tags") && entry.get("tags").isJsonArray()) {
                for (JsonElement tag : entry.getAsJsonArray("tags")) {
                    tags.add(tag.getAsString());
                }
            }
            String colorHex = string(entry, "color");
            // Only "#RRGGBB" is accepted, e.g. "#F5A623" becomes 0xF5A623; anything else gives -1.
            int color = colorHex.matches("#[0-9a-fA-F]{6}")
                    ? Integer.parseInt(colorHex.substring(1), 16)
                    : -1;
            String icon = string(entry, "icon");
            out.add(new ServerInfo(
                    id,
                    string(entry, "name"),
                    address,
                    string(entry, "description"),
                    string(entry, "motd"),
                    color,
                    tags,
                    bool(entry, "featured"),
                    "online".equals(string(entry, "status")),
                    number(entry, "online"),
                    number(entry, "max"),
                    icon.isEmpty() ? null : Constants.resolve(icon)
            ));
        }
        return out;
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // Non-string primitives such as numbers come back as their text, while an object or array
        // value throws from getAsString.
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static boolean bool(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A missing or JSON null value reads as false.
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }

    private static int number(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // -1 marks a missing player count.
        return element == null || element.isJsonNull() ? -1 : element.getAsInt();
    }

    /** Fills the list with a canned preview. */
    public static void populatePreview() {
        // Replaced in one volatile write, the same way a fetched list is swapped in.
        servers = Arrays.asList(
                new ServerInfo("hypixel", "Hypixel", "mc.hypixel.net",
                        "Bed Wars, SkyBlock, Duels and more",
                        "§r§aHypixel Network §c[1.8-1.21]\n§r§6§lSKYBLOCK §r§#FF8800FORAGING UPDATE",
                        0xF5A623, Arrays.asList("Minigames", "PvP"), true, true, 38412, 200000, null),
                new ServerInfo("minemen", "Minemen", "na.minemen.club",
                        "Competitive practice PvP",
                        "§bMinemen Club §7- §fNA Practice",
                        0xE5484D, Arrays.asList("PvP", "Practice"), false, true, 2210, 5000, null),
                new ServerInfo("pvpland", "PvP Land", "pvp.land",
                        "Classic 1.8 PvP practice",
                        "",
                        0x29B6F6, Collections.singletonList("PvP"), false, false, -1, -1, null)
        );
        // Stamping the time keeps get() from replacing the preview with a fetch for a minute. A
        // fetch already running can still overwrite it.
        fetchedAt = System.currentTimeMillis();
        // Cleared so the screen stops offering a retry while the preview is shown.
        failed = false;
    }
}
