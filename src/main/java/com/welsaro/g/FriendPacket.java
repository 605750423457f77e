/*
 * Outgoing friend actions that each write a single key/value pair: a request sends the target's
 * name, while accept, deny and remove send a UUID string under uuid. Each action is its own final
 * subclass because PacketRegistry looks up the wire type by exact class, so the class alone
 * selects friend_request, friend_accept, friend_deny or friend_remove.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.UUID;

public abstract class FriendPacket extends Packet {
    private final String key;
    private final String value;

    /**
     * Private, so only the nested subclasses can extend it and every instance has a registered
     * class.
     */
    private FriendPacket(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void write(JsonObject data) {
        data.addProperty(key, value);
    }

    public static FriendPacket request(String name) {
        return new Request(name);
    }

    public static FriendPacket accept(UUID from) {
        return new Accept(from);
    }

    public static FriendPacket deny(UUID from) {
        return new Deny(from);
    }

    public static FriendPacket remove(UUID friend) {
        return new Remove(friend);
    }

    public static final class Request extends FriendPacket {
        public Request(String name) {
            super("name", name);
        }
    }

    public static final class Accept extends FriendPacket {
        public Accept(UUID from) {
            super("uuid", from.toString());
        }
    }

    public static final class Deny extends FriendPacket {
        public Deny(UUID from) {
            super("uuid", from.toString());
        }
    }

    public static final class Remove extends FriendPacket {
        public Remove(UUID friend) {
            super("uuid", friend.toString());
        }
    }
}
