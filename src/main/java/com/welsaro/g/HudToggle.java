package com.welsaro.g;

import java.util.HashMap;
import java.util.Map;

/**
 * Switches every HUD module on or off at once. The first switch snapshots the
 * enabled flag of every module, so {@link #restore()} can hand back the
 * previous state; nothing is persisted.
 */
public final class HudToggle {

    private static Map<Module, Boolean> saved;

    private HudToggle() {
    }

    /** Enables every HUD module. */
    public static void allHudOn() {
        setHud(true);
    }

    /** Disables every HUD module. */
    public static void allHudOff() {
        setHud(false);
    }

    private static void setHud(boolean value) {
        // Only the first switch snapshots. Later switches keep that snapshot until restore().
        if (saved == null) {
            saved = new HashMap<Module, Boolean>();
            // Every module is saved, not just HUD ones, and restore() resets them all.
            for (Module module : Client.INSTANCE.getModuleManager().getModules()) {
                saved.put(module, module.isEnabled());
            }
        }
        for (HudElement hud : Client.INSTANCE.getModuleManager().getHudModules()) {
            hud.setEnabled(value);
        }
        // Timings from before the switch would skew the new sample, so the window is cleared.
        FrameProfiler.reset();
    }

    /** Restores the enabled flags captured before the first switch. */
    public static void restore() {
        if (saved != null) {
            saved.forEach(Module::setEnabled);
            // Cleared so the next switch takes a fresh snapshot.
            saved = null;
        }
    }
}
