// Stand-in for Minecraft (not the real game): a typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
