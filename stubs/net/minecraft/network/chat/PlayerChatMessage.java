// Stand-in for Minecraft (not the real game): a signed player chat message (no content is modelled).
package net.minecraft.network.chat;

public final class PlayerChatMessage {
}
