// Stand-in for Minecraft (not the real game): an object shown inline in text.
package net.minecraft.network.chat.contents.objects;

public interface ObjectInfo {
}
