// Stand-in for Minecraft (not the real game): when a debug screen entry shows.
package net.minecraft.client.gui.components.debug;

public enum DebugScreenEntryStatus {
    ALWAYS_ON,
    IN_OVERLAY,
    NEVER
}
