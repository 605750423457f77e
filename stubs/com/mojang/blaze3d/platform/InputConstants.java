// Stand-in for Minecraft (not the real game): key and mouse-button codes and the held-key state.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InputConstants {
    private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();

    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);

    private InputConstants() {
    }

    /** Whether the key (a native key code) is held, as last reported through setKeyDown. */
    public static boolean isKeyDown(int key) {
        // Reads only the set that setKeyDown fills. Minecraft's isKeyDown takes the window and
        // asks GLFW.
        return DOWN.contains(key);
    }

    /** The host reports key presses and releases here (there is no window to poll). */
    public static void setKeyDown(int key, boolean down) {
        if (down) {
            DOWN.add(key);
        } else {
            DOWN.remove(key);
        }
    }

    public enum Type {
        KEYBOARD,
        SCANCODE,
        MOUSE;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        /** One shared Key per type and code. */
        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Prints type and code, such as KEYBOARD:71, where Minecraft's Key prints its name.
            return type + ":" + value;
        }
    }
}
