/*
 * Immutable record of one catalogue entry, built by ServerList from JSON or from its preview.
 * Every field is public and final, and the constructor only assigns values without checking them,
 * so empty strings and the -1 markers pass straight through.
 */
package com.welsaro.g;

import java.util.Collections;
import java.util.List;

/** One server in the catalogue. */
public final class ServerInfo {
    /**
     * When built by ServerList.parse, id and address are never empty because such entries are
     * skipped there; name, description and motd may be empty strings.
     */
    public final String id;
    public final String name;
    public final String address;
    public final String description;
    /**
     * May hold § formatting codes, as the preview entries do.
     */
    public final String motd;
    /** 0xRRGGBB, or -1 when none is given. */
    public final int color;
    public final List<String> tags;
    public final boolean featured;
    /** Whether the catalogue reports the server online. */
    public final boolean online;
    /**
     * Both are -1 when the catalogue leaves them out.
     */
    public final int players;
    public final int maxPlayers;
    /**
     * Null when the entry has no icon.
     */
    public final String iconUrl;

    public ServerInfo(String id, String name, String address, String description, String motd, int color,
                      List<String> tags, boolean featured, boolean online, int players, int maxPlayers, String iconUrl) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.description = description;
        this.motd = motd;
        this.color = color;
        // A read-only view over the caller's list, not a copy.
        this.tags = Collections.unmodifiableList(tags);
        this.featured = featured;
        this.online = online;
        this.players = players;
        this.maxPlayers = maxPlayers;
        this.iconUrl = iconUrl;
    }
}
