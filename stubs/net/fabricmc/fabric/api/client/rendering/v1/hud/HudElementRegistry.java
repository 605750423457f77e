// Stand-in for Fabric API (not the real library): the ordered list of HUD elements.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    /** Adds an element drawn after all others. An id may only be used once. */
    public static synchronized void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.containsKey(id)) throw new IllegalArgumentException("HUD element " + id + " already exists");
        ELEMENTS.put(id, element);
    }

    /** Host side: has every element, in order, extract its part of the frame. */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        HudElement[] elements;
        synchronized (HudElementRegistry.class) {
            elements = ELEMENTS.values().toArray(new HudElement[0]);
        }
        for (HudElement element : elements) element.extractRenderState(graphics, deltaTracker);
    }
}
