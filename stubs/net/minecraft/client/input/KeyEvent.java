// Stand-in for Minecraft (not the real game): a key press; key is the SDL scancode.
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
