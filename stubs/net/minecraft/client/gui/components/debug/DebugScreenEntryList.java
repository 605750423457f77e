// Stand-in for Minecraft (not the real game): the status of each debug screen entry; an entry never set is off.
package net.minecraft.client.gui.components.debug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class DebugScreenEntryList {
    private final Map<Identifier, DebugScreenEntryStatus> statuses = new ConcurrentHashMap<>();

    public void setStatus(Identifier entry, DebugScreenEntryStatus status) {
        statuses.put(entry, status);
    }

    /** Whether the game draws the entry now: always, or while the debug screen shows. */
    public boolean isCurrentlyEnabled(Identifier entry) {
        DebugScreenEntryStatus status = statuses.getOrDefault(entry, DebugScreenEntryStatus.NEVER);
        return status == DebugScreenEntryStatus.ALWAYS_ON
                || status == DebugScreenEntryStatus.IN_OVERLAY && Minecraft.getInstance().getDebugOverlay().showDebugScreen();
    }
}
