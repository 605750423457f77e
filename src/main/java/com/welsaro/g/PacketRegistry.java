/*
 * Maps wire type names to packet classes in both directions: INCOMING turns a received type into a
 * new packet through a factory, and TYPES gives the name SocketManager.send writes for an outgoing
 * packet's class. Both maps are filled once in the static initializer and not changed afterwards.
 * Types without a dedicated class get a CallbackPacket that forwards the data object to a client
 * manager.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class PacketRegistry {
    /**
     * Holds factories rather than instances, so each message gets its own packet and read state is
     * never shared between frames.
     */
    private static final Map<String, Supplier<? extends Packet>> INCOMING = new HashMap<>();
    /**
     * Keyed by exact runtime class; incoming classes are added here too, so getType works for them
     * as well.
     */
    private static final Map<Class<? extends Packet>, String> TYPES = new HashMap<>();

    static {
        outgoing("auth", AuthPacket.class);
        outgoing("request_cosmetics", RequestCosmeticsPacket.class);
        outgoing("equip_cosmetic", EquipCosmeticPacket.class);
        outgoing("emote", EmotePacket.class);
        outgoing("presence", PresencePacket.class);
        outgoing("friend_request", FriendPacket.Request.class);
        outgoing("friend_accept", FriendPacket.Accept.class);
        outgoing("friend_deny", FriendPacket.Deny.class);
        outgoing("friend_remove", FriendPacket.Remove.class);
        outgoing("dm_send", DmSendPacket.class);
        outgoing("dm_history", DmHistoryPacket.class);
        outgoing("dm_read", DmReadPacket.class);
        outgoing("command", CommandPacket.class);

        incoming("auth_challenge", AuthChallengePacket.class, AuthChallengePacket::new);
        incoming("auth_result", AuthResultPacket.class, AuthResultPacket::new);
        incoming("cosmetic_catalog", CosmeticsCatalogPacket.class, CosmeticsCatalogPacket::new);
        incoming("player_cosmetics", EquippedCosmeticsPacket.class, EquippedCosmeticsPacket::new);
        incoming("player_emote", PlayerEmotePacket.class, PlayerEmotePacket::new);
        incoming("notification", NotificationPacket.class, NotificationPacket::new);
        incoming("friends", FriendsListPacket.class, FriendsListPacket::new);
        incoming("role_update", SelfRolePacket.class, SelfRolePacket::new);
        incoming("owned_cosmetics", OwnedCosmeticsPacket.class, OwnedCosmeticsPacket::new);
        incoming("stats", OnlineCountPacket.class, OnlineCountPacket::new);
        incoming("coins", CoinsPacket.class, CoinsPacket::new);
        incoming("command_result", CommandResultPacket.class, CommandResultPacket::new);
        incoming("dm", ChatMessagePacket.class, ChatMessagePacket::new);
        // The same name is the outgoing type of DmHistoryPacket; that causes no clash, because
        // TYPES is keyed by class and only ChatHistoryPacket is created from it.
        incoming("dm_history", ChatHistoryPacket.class, ChatHistoryPacket::new);
        incoming("banned", BannedPacket.class, BannedPacket::new);
        // Handler types go only into INCOMING, so they can be received but getType returns null
        // for CallbackPacket and send(Packet) rejects it.
        handler("world_hosting", data -> Client.INSTANCE.getWorldShare().onHosting(data));
        handler("world_invite", data -> Client.INSTANCE.getWorldShare().onInvite(data));
        handler("world_join", data -> Client.INSTANCE.getWorldShare().onJoinTicket(data));
        handler("party", data -> Client.INSTANCE.getPartyManager().onState(data));
        handler("party_warp", object -> Client.INSTANCE.getPartyManager().onWarp(object));
        handler("integrity_rules", object -> Client.INSTANCE.getIntegrityMonitor().onRules(object));
        handler("integrity_block", object -> Client.INSTANCE.getIntegrityMonitor().onBlock(object));
        handler("console_log", object -> Client.INSTANCE.getConsoleManager().onLog(object));
        handler("content_update", UpdateHandler::onUpdate);
        handler("party_invite", data -> Client.INSTANCE.getPartyManager().onInvite(data));
    }

    private PacketRegistry() {
    }

    /**
     * Records only the name; with no factory, create returns null for these types if they ever
     * arrive.
     */
    private static void outgoing(String type, Class<? extends Packet> clazz) {
        TYPES.put(clazz, type);
    }

    private static void handler(String type, Consumer<JsonObject> handler) {
        // Each create call builds a new CallbackPacket around the same shared handler.
        INCOMING.put(type, () -> new CallbackPacket(handler));
    }

    private static <P extends Packet> void incoming(String type, Class<P> clazz, Supplier<P> factory) {
        TYPES.put(clazz, type);
        INCOMING.put(type, factory);
    }

    /**
     * Returns null for an unknown type, which SocketManager logs at debug level and ignores.
     */
    public static Packet create(String type) {
        Supplier<? extends Packet> factory = INCOMING.get(type);
        return factory == null ? null : factory.get();
    }

    public static String getType(Class<? extends Packet> clazz) {
        return TYPES.get(clazz);
    }
}
