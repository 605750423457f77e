/*
 * Turns the sneak key into a toggle. Each click the key records while no screen is open flips a
 * latched state. Each tick in a world with no screen open, the key is held down if the latch is
 * set or the key is physically pressed. Disabling clears the latch and returns the key to its
 * physical state.
 */
package com.welsaro.g;

public class ToggleSneak extends TextHudElement {
    private final BooleanSetting showText = register(new BooleanSetting("Show HUD Text", true));
    private boolean toggled;

    public ToggleSneak() {
        super("Toggle Sneak", "Tap your sneak key to keep sneaking", Category.PVP, 0.005f, 0.92f);
        setIcon('\uec2e');
        background.set(false);
    }

    private static KeyBind sneak() {
        return game().gameKey(KeyBind.Vanilla.SNEAK);
    }

    @Subscribe
    public void onTick(EmptyEvent event) {
        KeyBind sneak = sneak();
        // Drains every queued click even while a screen is open, so those clicks are thrown away
        // instead of toggling later.
        while (sneak.consumeClick()) {
            if (!game().isScreenOpen()) toggled = !toggled;
        }
        if (!game().isScreenOpen() && game().inWorld()) {
            sneak.setDown(toggled || game().isKeyDown(sneak.key()));
        }
    }

    @Override
    public void onDisable() {
        toggled = false;
        KeyBind sneak = sneak();
        sneak.setDown(game().isKeyDown(sneak.key()));
    }

    @Override
    public String getText() {
        if (!showText.get() || game().player() == null) return null;
        if (toggled) return "Sneaking (Toggled)";
        return game().isKeyDown(sneak().key()) ? "Sneaking (Key Held)" : null;
    }

    @Override
    public String getDummyText() { return "Sneaking (Toggled)"; }
}
