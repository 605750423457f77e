// Stand-in for Minecraft (not the real game): slim (3-pixel arms) or wide player model.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM,
    WIDE
}
