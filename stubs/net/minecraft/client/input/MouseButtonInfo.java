// Stand-in for Minecraft (not the real game): which mouse button, numbered as SDL does (1 left, 2 middle, 3 right).
package net.minecraft.client.input;

public record MouseButtonInfo(int button) {
}
