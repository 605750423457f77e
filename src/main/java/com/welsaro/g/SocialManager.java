/*
 * SocialManager holds the client's social state: roles per player, players seen running the
 * client, the friend and request lists, direct-message threads per friend, and the online and coin
 * counters. User actions only send packets through the socket manager. Incoming data arrives
 * through setFriends, onMessage and onHistory, and the connection lifecycle through
 * onAuthenticated and onDisconnected. Friend lists are never edited in place; each change swaps in
 * a new unmodifiable list. The viewing field links friends and messages: the open thread's unread
 * count is kept at zero across list updates and new messages.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Friends, the direct messages in each thread, and roles. */
public final class SocialManager {

    // Roles
    private final Map<UUID, Role> roles = new ConcurrentHashMap<>();
    /**
     * This is kept separately because the role map drops default roles.
     */
    private Role selfRole = Role.DEFAULT;

/**
 * Because of this, the map only ever holds non-default roles, and getRole supplies DEFAULT for
 * everyone else.
 */
public void setRole(UUID uuid, Role role) {
        if (role == null || role.isDefault()) roles.remove(uuid);
        else roles.put(uuid, role);
    }

    /**
     * The null check matters because ConcurrentHashMap.get throws on a null key.
     */
    public Role getRole(UUID uuid) {
        Role r = uuid == null ? null : roles.get(uuid);
        return r != null ? r : Role.DEFAULT;
    }

    public Role getSelfRole() { return selfRole; }

    /**
     * Mirrors our own role into the map so getRole(self) agrees with getSelfRole. That step is
     * skipped while our own uuid is null.
     */
    public void setSelfRole(Role role) {
        this.selfRole = role != null ? role : Role.DEFAULT;
        java.util.UUID self = PlayerIds.self();
        if (self != null) setRole(self, this.selfRole);
    }

    /**
     * Entries are only ever added; onDisconnected leaves this set alone.
     */
    private final Set<UUID> welsaroUsers =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** @return true if this player is known to be running the Welsaro client. */
    public boolean isWelsaroUser(java.util.UUID uuid) {
        // The null guard avoids the exception a ConcurrentHashMap-backed set throws on null
        // lookups.
        return uuid != null && welsaroUsers.contains(uuid);
    }

    /** Record a player as a Welsaro user. */
    public void markWelsaroUser(java.util.UUID uuid) {
        if (uuid != null) welsaroUsers.add(uuid);
    }

    /** The badge to show for this player right now, or null for none. */
    public String badgeFor(java.util.UUID uuid) {
        if (uuid == null) return null;
        // There is no badge at all if the Nametags module is absent or has badges switched off.
        Nametags s = Client.INSTANCE.getModuleManager().get(Nametags.class);
        if (s == null || !s.showBadges()) return null;
        // Only Welsaro users (and we ourselves) get a badge.
        if (!welsaroUsers.contains(uuid) && !uuid.equals(PlayerIds.self())) return null;
        // This never returns null: a client user without a listed role gets "default".
        return getRole(uuid).getBadge();
    }

    // Friends

    private List<Friend> friends = Collections.emptyList();
    /**
     * Both request lists stay empty until the first setFriends call.
     */
    private List<Friend> incoming = Collections.emptyList();
    private List<Friend> outgoing = Collections.emptyList();

    /**
     * Only the friends list is adjusted, and no read packet is sent here. For example, if the open
     * friend arrives with unread 2, it is replaced by withUnread(0), which keeps its joinable flag
     * and server name.
     */
    public void setFriends(List<Friend> friends, List<Friend> incoming, List<Friend> outgoing) {
        // A thread we're reading isn't "unread", so clear its counter locally.
        List<Friend> fixed = friends;
        if (viewing != null) {
            List<Friend> copy = new ArrayList<>(fixed);
            for (int i = 0; i < copy.size(); i++)
                if (copy.get(i).getUuid().equals(viewing) && copy.get(i).getUnread() > 0)
                    copy.set(i, copy.get(i).withUnread(0));
            fixed = copy;
        }
        // The lists are copied so that later changes to the caller's lists can't show through.
        this.friends = Collections.unmodifiableList(new ArrayList<>(fixed));
        this.incoming = Collections.unmodifiableList(new ArrayList<>(incoming));
        this.outgoing = Collections.unmodifiableList(new ArrayList<>(outgoing));
    }

    public List<Friend> getFriends() { return friends; }
    public List<Friend> getIncoming() { return incoming; }
    public List<Friend> getOutgoing() { return outgoing; }

    public int getOnlineFriendCount() {
        int n = 0;
        for (Friend f : friends) if (f.isOnline()) n++;
        return n;
    }

    /**
     * These only send packets; the local lists stay as they are until setFriends is called again.
     */
    public void sendFriendRequest(String name) {
        Client.INSTANCE.getSocketManager().send(FriendPacket.request(name));
    }
    public void acceptFriend(UUID uuid) { Client.INSTANCE.getSocketManager().send(FriendPacket.accept(uuid)); }
    public void denyFriend(UUID uuid) { Client.INSTANCE.getSocketManager().send(FriendPacket.deny(uuid)); }
    public void removeFriend(UUID uuid) { Client.INSTANCE.getSocketManager().send(FriendPacket.remove(uuid)); }

    /** The friend with this uuid, or null if they aren't in the friends list. */
    public Friend getFriend(UUID uuid) {
        // Only accepted friends are searched, not requests. A null uuid matches nothing.
        for (Friend f : friends) if (f.getUuid().equals(uuid)) return f;
        return null;
    }

    // DMs
    public static final class Conversation {
        private final List<DirectMessage> messages = new ArrayList<>();
        /**
         * loaded is set by the first history page, loading blocks duplicate requests, and more is
         * the server's hasMore flag.
         */
        private boolean loaded, loading, more;

        /**
         * This is a read-only view of the live list, so it shows messages added later.
         */
        public List<DirectMessage> getMessages() { return Collections.unmodifiableList(messages); }
        public boolean isLoaded() { return loaded; }
        public boolean isLoading() { return loading; }
        public boolean hasMore() { return more; }

        private boolean contains(String id) {
            for (DirectMessage m : messages) if (m.getId().equals(id)) return true;
            return false;
        }
    }

    private final Map<UUID, Conversation> conversations = new HashMap<>();
    private UUID viewing;

    /**
     * Creates the thread lazily and asks for the newest page (time 0) once. While unauthenticated,
     * loading stays false, so a later call retries.
     */
    public Conversation getConversation(UUID friend) {
        Conversation c = conversations.get(friend);
        if (c == null) {
            c = new Conversation();
            conversations.put(friend, c);
        }
        if (!c.loaded && !c.loading && Client.INSTANCE.getSocketManager().isAuthenticated()) {
            c.loading = true;
            Client.INSTANCE.getSocketManager().send(new DmHistoryPacket(friend, 0L));
        }
        return c;
    }

    public void loadOlder(UUID friend) {
        Conversation c = conversations.get(friend);
        // Requires a thread that has messages, claims more and has no request in flight. Index 0
        // is the oldest message because history is prepended.
        if (c == null || c.loading || !c.more || c.messages.isEmpty()) return;
        c.loading = true;
        Client.INSTANCE.getSocketManager().send(new DmHistoryPacket(friend, c.messages.get(0).getTime()));
    }

    /** Sends a message. Shown when the server echoes it back, not here. */
    public void sendMessage(UUID friend, String text) {
        // Null or blank text sends nothing. The message enters the thread through onMessage's
        // echo.
        String trimmed = text == null ? "" : text.trim();
        if (!trimmed.isEmpty()) Client.INSTANCE.getSocketManager().send(new DmSendPacket(friend, trimmed));
    }

    /** Mark the thread open as the one we're looking at, and read it if it's unread. */
    public void setViewing(UUID friend) {
        // Passing null clears the open thread without marking anything read.
        viewing = friend;
        if (friend != null) markRead(friend);
    }

    private void markRead(UUID uuid) {
        Friend f = getFriend(uuid);
        // A read packet goes out only when a friend actually had unread messages.
        if (f == null || f.getUnread() <= 0) return;
        replaceFriend(f.withUnread(0));
        Client.INSTANCE.getSocketManager().send(new DmReadPacket(uuid));
    }
    
    public int getUnreadTotal() {
        int n = 0;
        for (Friend f : friends) n += f.getUnread();
        return n;
    }

    /** Called for each incoming message, including echoes of our own. */
    public void onMessage(DirectMessage message, String senderName) {
        UUID self = PlayerIds.self();
        UUID partner = message.partner(self);
        Conversation c = conversations.get(partner);
        // Messages are stored only in threads that already exist; others get them from history
        // when first opened. The id check stops an echo or history page from duplicating one.
        if (c != null && !c.contains(message.getId())) c.messages.add(message);

        // Our own echoes end here, before the unread count or a toast.
        if (message.getFrom().equals(self)) return; // our own send, echoed back

        // For the open thread, a read receipt replaces both the unread increment and the toast.
        if (partner.equals(viewing)) {
            Client.INSTANCE.getSocketManager().send(new DmReadPacket(partner));
            return;
        }

        Friend f = getFriend(partner);
        // Senders who aren't friends get no unread count but still get a toast.
        if (f != null) replaceFriend(f.withUnread(f.getUnread() + 1));

        // Toast, unless message toasts are switched off.
        FriendsChat np = Client.INSTANCE.getModuleManager().get(FriendsChat.class);
        // A missing FriendsChat module counts as toasts on.
        if (np == null || np.showMessageToasts())
            Client.INSTANCE.getNotificationManager().push(senderName, message.getText(), partner);
    }

    /** Puts a page of older history in front of the thread. */
    public void onHistory(UUID partner, List<DirectMessage> page, boolean hasMore) {
        Conversation c = conversations.get(partner);
        if (c == null) {
            c = new Conversation();
            conversations.put(partner, c);
        }
        List<DirectMessage> fresh = new ArrayList<>();
        // Already-present ids are skipped, and the page is put in front in its own order. Loading
        // is cleared even for an empty page.
        for (DirectMessage m : page) if (!c.contains(m.getId())) fresh.add(m);
        c.messages.addAll(0, fresh);
        c.loaded = true;
        c.loading = false;
        c.more = hasMore;
    }

    /**
     * Every entry with the uuid is replaced. If there is no match, an equal new list is installed.
     */
    private void replaceFriend(Friend updated) {
        List<Friend> next = new ArrayList<>(friends);
        for (int i = 0; i < next.size(); i++)
            if (next.get(i).getUuid().equals(updated.getUuid())) next.set(i, updated);
        friends = Collections.unmodifiableList(next);
    }

    // Presence, and connection lifecycle.

    public void sendPresence() {
        sendPresence(Client.platform().inWorld());
    }

    /** Sends "menu", or "ingame" with the server address (null in singleplayer). */
    private void sendPresence(boolean inWorld) {
        Platform connection = Client.platform();
        if (!inWorld) Client.INSTANCE.getSocketManager().send(new PresencePacket("menu", null));
        else Client.INSTANCE.getSocketManager().send(new PresencePacket(
                "ingame", connection.isSingleplayer() ? null : connection.serverAddress()));
    }

    /**
     * Uses the event's own in-world flag rather than asking the platform.
     */
    @Subscribe
    public void onWorldChange(WorldStateEvent event) {
        sendPresence(event.isInWorld());
    }

    /** Applies our role and announces our presence once authenticated. */
    public void onAuthenticated(Role role) {
        // The role is applied before presence goes out.
        setSelfRole(role);
        sendPresence();
        DebugLog.notify("Welsaro", "Debug logging active (v" + Client.VERSION + ")");
    }

    public void onDisconnected() {
        // Clearing threads makes the next getConversation fetch history again. viewing, roles,
        // client users and the coin name are kept.
        conversations.clear();
        friends = Collections.emptyList();
        incoming = Collections.emptyList();
        outgoing = Collections.emptyList();
        onlineCount = -1;
        coins = 0;
        Client.INSTANCE.getPartyManager().onDisconnected();
        Client.INSTANCE.getConsoleManager().onDisconnected();
    }

    /**
     * -1 is the value both before any count arrives and after a disconnect.
     */
    private int onlineCount = -1;
    private int coins = 0;
    private String coinsName = "Coins";

public int getOnlineCount() { return onlineCount; }
    public void setOnlineCount(int count) { this.onlineCount = count; }

    public int getCoins() { return coins; }
    public String getCoinsName() { return coinsName; }
    public void setCoins(int amount, String name) {
        // For example, -5 is stored as 0. An empty or null name keeps the previous one.
        this.coins = Math.max(0, amount); // never show a negative balance
        if (name != null && !name.isEmpty()) this.coinsName = name;
    }
}
