/*
 * Tracks the local player's party and pending invites, and sends party actions to the server.
 * Server callbacks drive the state: onState replaces the whole snapshot, onInvite adds an invite,
 * onWarp follows the leader, and onDisconnected wipes everything. Every onState and onDisconnected
 * call also notifies the voice manager. Action methods only send a message over the socket
 * manager, except accept and decline, which also drop the answered invite locally.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The client-side view of the local player's party.
 *
 * <p>Holds the party snapshot sent by the server, plus the invites that have
 * arrived but not been answered yet.</p>
 */
public final class Party {

    /** One person in a live party. */
    public static final class Member {
        public final UUID uuid;
        public final String name;
        public final boolean online;
        public final boolean inGame;
        /** Set when the member's voice field is non-empty. */
        public final boolean inVoice;
        public final boolean muted;
        public final boolean deafened;

        public Member(UUID uuid, String name, boolean online, boolean inGame,
                      boolean inVoice, boolean muted, boolean deafened) {
            this.uuid = uuid;
            this.name = name;
            this.online = online;
            this.inGame = inGame;
            this.inVoice = inVoice;
            this.muted = muted;
            this.deafened = deafened;
        }
    }

    /** An invite to a party. */
    public static final class Invite {
        public final String party;
        public final UUID from;
        public final String fromName;
        /** Local expiry time, 15 minutes after the invite arrived. */
        public final long expires;

        public Invite(String party, UUID from, String fromName) {
            this.party = party;
            this.from = from;
            this.fromName = fromName;
            // 15 * 60_000L is 900,000 ms; the L makes the arithmetic long.
            this.expires = System.currentTimeMillis() + 15 * 60_000L;
        }
    }

    // --- state ---------------------------------------------------------------

    private String id;
    private UUID leader;
    private boolean voiceAllowed;
    /**
     * Always an immutable list, replaced wholesale rather than mutated, so the getters can hand
     * out the reference directly.
     */
    private List<Member> members = Collections.emptyList();
    private List<Member> invited = Collections.emptyList();
    /**
     * Keyed by party id. A second invite to the same party replaces the first, keeping its map
     * position but restarting its expiry.
     */
    private final Map<String, Invite> invites = new LinkedHashMap<>();

    public String getId() { return id; }
    public boolean inParty() { return id != null; }
    public boolean isLeader() {
        UUID self = PlayerIds.self();
        // False when not in a party, when our own id is unknown, or when the leader failed to
        // parse and is null.
        return inParty() && self != null && self.equals(leader);
    }
    public UUID getLeader() { return leader; }
    /**
     * voiceAllowed is not reset on leaving, so the inParty check keeps a stale value from showing.
     */
    public boolean isVoiceAllowed() { return inParty() && voiceAllowed; }
    public List<Member> getMembers() { return members; }
    public List<Member> getInvited() { return invited; }

    public boolean isMember(UUID uuid) {
        for (Member member : members) if (member.uuid.equals(uuid)) return true;
        return false;
    }

    public Member getMember(UUID uuid) {
        for (Member member : members) if (member.uuid.equals(uuid)) return member;
        return null;
    }

    /** Pending invites; expired ones and ones for the current party are dropped here. */
    public List<Invite> getInvites() {
        long now = System.currentTimeMillis();
        // Pruning through the values view removes entries from the map itself. Outside a party id
        // is null, so only expiry prunes. The copy lets callers iterate while invites change.
        invites.values().removeIf(invite -> invite.expires <= now || invite.party.equals(id));
        return new ArrayList<>(invites.values());
    }

    // --- actions -------------------------------------------------------------

    public void invite(UUID to) {
        send("party_invite", "to", to.toString());
    }

    public void accept(Invite invite) {
        // The invite is removed locally first, so it vanishes from getInvites at once, whatever
        // the server replies.
        invites.remove(invite.party);
        send("party_accept", "party", invite.party);
    }

    public void decline(Invite invite) {
        invites.remove(invite.party);
        send("party_decline", "party", invite.party);
    }

    public void leave() {
        // A null key sends an empty data object.
        send("party_leave", null, null);
    }

    public void kick(UUID who) {
        // A null who throws NullPointerException here, before anything is sent.
        send("party_kick", "uuid", who.toString());
    }

    /** Asks to move the party onto the leader's current server; leader only. */
    public void warp() {
        Platform platform = Client.platform();
        String host = platform.serverAddress();
        // Does nothing, with no toast, unless we lead the party and serverAddress reports a
        // server.
        if (isLeader() && host != null) {
            send("party_warp", "server", host);
            toast("Sent the party to " + host);
        }
    }

    private static void send(String type, String key, String value) {
        JsonObject data = new JsonObject();
        if (key != null) data.addProperty(key, value);
        Client.INSTANCE.getSocketManager().send(type, data);
    }

    // --- packet handlers -----------------------------------------------------

    /** The full party snapshot sent by the server. */
    public void onState(JsonObject json) {
        // A missing id means the snapshot says we are in no party.
        String newId = CallbackPacket.string(json, "id", null);

        // Toast the two transitions worth announcing - joining (or forming) a party,
        // and leaving one.
        boolean joined = newId != null && !newId.equals(id);
        // For example, id "a" to "b" counts as joined, null to null counts as neither, and "a" to
        // null counts as left.
        boolean left = newId == null && id != null;
        id = newId;

        if (id == null) {
            // Clears the snapshot but leaves pending invites and voiceAllowed in place.
            leader = null;
            members = Collections.emptyList();
            invited = Collections.emptyList();
        } else {
            // An unparseable or missing leader becomes null, which makes isLeader false for
            // everyone.
            leader = parseUuid(CallbackPacket.string(json, "leader", ""));
            voiceAllowed = CallbackPacket.bool(json, "voice");
            members = parseMembers(json, "members");
            invited = parseMembers(json, "invites");
        }

        // A snapshot holding only ourselves, as when forming a party alone, gives no join toast,
        // because the member count must exceed one.
        if (joined && members.size() > 1) {
            toast("You're in a party with " + otherNames()
                    + (voiceAllowed ? " - hold your push-to-talk key to talk" : ""));
        } else if (left) {
            toast("You left the party.");
        }

        // Runs on every snapshot, even an unchanged one.
        Client.INSTANCE.getVoiceManager().onPartyChanged();
    }

    public void onInvite(JsonObject json) {
        JsonObject from = CallbackPacket.object(json, "from");
        UUID fromUuid = parseUuid(CallbackPacket.string(from, "uuid", ""));
        String party = CallbackPacket.string(json, "party", null);
        // The invite is dropped silently when it has no sender UUID or no party id, and no
        // notification is shown.
        if (fromUuid == null || party == null) return;

        String fromName = CallbackPacket.string(from, "name", "A friend");
        invites.put(party, new Invite(party, fromUuid, fromName));
        Client.INSTANCE.getNotificationManager().push("Party invite",
                fromName + " invited you to their party - open Friends to answer",
                fromUuid, 10_000L);
    }

    /** The leader took everyone to another server; follow on the spot. */
    public void onWarp(JsonObject json) {
        String server = CallbackPacket.string(json, "server", "");
        if (server.isEmpty() || !inParty()) return;
        Platform platform = Client.platform();
        // Already there.
        if (server.equalsIgnoreCase(platform.serverAddress())) return;
        toast(CallbackPacket.string(json, "leader", "The leader") + " is taking the party to " + server);
        platform.connectToServer(server, server, platform.currentScreen());
    }

    /** Clears all party state and pending invites. */
    public void onDisconnected() {
        id = null;
        leader = null;
        members = Collections.emptyList();
        invited = Collections.emptyList();
        // Unlike leaving through onState, disconnecting also discards pending invites.
        invites.clear();
        Client.INSTANCE.getVoiceManager().onPartyChanged();
    }

    // --- helpers -------------------------------------------------------------

    private String otherNames() {
        UUID self = PlayerIds.self();
        StringBuilder names = new StringBuilder();
        for (Member member : members) {
            // If our own id is unknown, nothing is skipped. For example, members A (self), B and C
            // give "B, C".
            if (member.uuid.equals(self)) continue;
            if (names.length() > 0) names.append(", ");
            names.append(member.name);
        }
        return names.toString();
    }

    private static List<Member> parseMembers(JsonObject json, String key) {
        // A missing or non-array key gives the shared empty list. Non-object elements and entries
        // whose uuid fails to parse are skipped.
        if (!json.has(key) || !json.get(key).isJsonArray()) return Collections.emptyList();
        JsonArray array = json.getAsJsonArray(key);
        List<Member> out = new ArrayList<>();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) continue;
            JsonObject o = element.getAsJsonObject();
            UUID uuid = parseUuid(CallbackPacket.string(o, "uuid", ""));
            if (uuid == null) continue;
            out.add(new Member(uuid, CallbackPacket.string(o, "name", "Unknown"),
                    CallbackPacket.bool(o, "online"), CallbackPacket.bool(o, "inGame"),
                    !CallbackPacket.string(o, "voice", "").isEmpty(),
                    CallbackPacket.bool(o, "muted"), CallbackPacket.bool(o, "deafened")));
        }
        // Read-only, so the snapshot can't be changed through getMembers or getInvited.
        return Collections.unmodifiableList(out);
    }

    private static UUID parseUuid(String raw) {
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException e) {
            // Turns a malformed id into null so callers can test for it instead of catching.
            return null;
        }
    }

    private static void toast(String message) {
        Client.INSTANCE.getNotificationManager().push("Party", message);
    }
}
