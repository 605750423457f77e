package com.welsaro.g;

import java.util.UUID;

/** A friend, an incoming request, or an outgoing request. */
public final class Friend {
    private final UUID uuid;
    private final String name;
    private final boolean online;
    private final String state;       // "ingame", "menu", "launcher" or "offline"
    private final String server;      // hostname, or null for singleplayer / offline
    private final Role role;
    private final long lastSeen;     // ms, 0 = never
    private final int unread;
    /**
     * joinable and serverName are the only mutable fields, set after construction through the
     * chained setters below.
     */
    private boolean joinable;
    private String serverName;                // display name for the server, if known

    public Friend(UUID uuid, String name, boolean online, String state, String server, Role role) {
        this(uuid, name, online, state, server, role, 0, 0);
    }

    public Friend(UUID uuid, String name, boolean online, String state, String server, Role role,
                  long lastSeen, int unread) {
        this.uuid = uuid;
        this.name = name;
        this.online = online;
        this.state = state;
        this.server = server;
        this.role = role;
        this.lastSeen = lastSeen;
        this.unread = unread;
    }

    /** Copy with a different unread count (used when opening a thread). */
    public Friend withUnread(int unread) {
        // The constructor leaves joinable and serverName unset, so they are copied across here;
        // without this, clearing the unread count would also drop the join offer and the server
        // display name.
        return new Friend(uuid, name, online, state, server, role, lastSeen, unread)
                .joinable(joinable).serverName(serverName);
    }

    /** Sets the joinable flag and returns this friend. */
    public Friend joinable(boolean joinable) {
        this.joinable = joinable;
        return this;
    }

    /** Sets the display name for the server and returns this friend. */
    public Friend serverName(String name) {
        this.serverName = name;
        return this;
    }

    /** The server a friend is playing on, by its display name when we have one. */
    public String getServerDisplay() {
        // An empty display name counts as none and falls back to the raw hostname, which can
        // itself be null.
        return serverName != null && !serverName.isEmpty() ? serverName : server;
    }

    /** Can we offer to join this friend? */
    public boolean isJoinable() { return joinable; }

    /** "Last seen 2 hours ago" for the popup. */
    public String getLastSeenText() {
        // Zero or a negative lastSeen means never seen, shown as "Offline" rather than as a time.
        return lastSeen <= 0 ? "Offline" : "Last seen " + TimeText.ago(lastSeen);
    }

    /** The line under their name, e.g. "Playing on mc.hypixel.net" / "Offline". */
    public String getStatusText() {
        if (!online) return "Offline";
        if ("ingame".equals(state)) {
            // A null server while in game means singleplayer.
            return server != null ? "Playing on " + getServerDisplay() : "Playing singleplayer";
        }
        if ("menu".equals(state)) return "In the menus";
        // Any other online state, including an unknown value, reads as the launcher.
        return "In the launcher";
    }

    public UUID getUuid() { return uuid; }
    public String getName() { return name; }
    public boolean isOnline() { return online; }
    public String getState() { return state; }
    public String getServer() { return server; }
    public Role getRole() { return role; }
    public long getLastSeen() { return lastSeen; }
    public int getUnread() { return unread; }
}
