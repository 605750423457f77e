// Stand-in for Minecraft (not the real game): which font a text run uses.
package net.minecraft.network.chat;

public interface FontDescription {
}
