// Stand-in for Minecraft (not the real game): a chat message type and its bound parameters.
package net.minecraft.network.chat;

public final class ChatType {
    /**
     * Only the sender name is kept here; Minecraft's Bound also carries the chat type holder and
     * an optional target name.
     */
    public record Bound(Component name) {
    }
}
