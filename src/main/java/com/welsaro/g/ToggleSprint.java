/*
 * Turns the sprint key into a toggle. Each click recorded while no screen is open flips a latched
 * state. Each tick in a world with no screen open, the key is forced down if the latch is set or
 * the key is physically pressed. Disabling clears the latch and restores the physical state. The
 * HUD text also reports sprinting that neither the latch nor the key explains.
 */
package com.welsaro.g;

public class ToggleSprint extends TextHudElement {
    private final BooleanSetting showText = register(new BooleanSetting("Show HUD Text", true));
    private boolean toggled;

    public ToggleSprint() {
        super("Toggle Sprint", "Tap your sprint key to keep sprinting", Category.PVP, 0.005f, 0.95f);
        setIcon('\uec82');
        setDefaultEnabled(true);
        background.set(false);
    }

    private static KeyBind sprint() {
        return game().gameKey(KeyBind.Vanilla.SPRINT);
    }

    @Subscribe
    public void onTick(EmptyEvent event) {
        KeyBind sprint = sprint();
        // Drains every queued click, even with a screen open, so clicks made inside a screen never
        // toggle after it closes.
        while (sprint.consumeClick()) {
            if (!game().isScreenOpen()) toggled = !toggled;
        }
        if (!game().isScreenOpen() && game().inWorld()) {
            sprint.setDown(toggled || game().isKeyDown(sprint.key()));
        }
    }

    @Override
    public void onDisable() {
        toggled = false;
        KeyBind sprint = sprint();
        sprint.setDown(game().isKeyDown(sprint.key()));
    }

    @Override
    public String getText() {
        LocalPlayer player = game().player();
        if (!showText.get() || player == null) return null;
        if (toggled) return "Sprinting (Toggled)";
        if (game().isKeyDown(sprint().key())) return "Sprinting (Key Held)";
        return player.isSprinting() ? "Sprinting (Vanilla)" : null;
    }

    @Override
    public String getDummyText() { return "Sprinting (Toggled)"; }
}
