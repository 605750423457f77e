// Stand-in for Minecraft (not the real game): the ids of the debug screen's entries the mod uses.
package net.minecraft.client.gui.components.debug;

import net.minecraft.resources.Identifier;

public class DebugScreenEntries {
    /** Entity hitboxes, what F3+B toggles. */
    public static final Identifier ENTITY_HITBOXES = Identifier.withDefaultNamespace("entity_hitboxes");
}
