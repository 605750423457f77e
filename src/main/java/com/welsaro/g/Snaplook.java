package com.welsaro.g;

/**
 * Hold a key to flip to a front or back view of yourself.
 *
 * <p>The perspective in use when the key went down is restored once it is
 * released, or when the module is disabled mid-hold.
 */
public class Snaplook extends Module {

    private final KeySetting key = register(new KeySetting("Key", -1));
    private final ModeSetting view = register(new ModeSetting("View", "Front", "Front", "Back"));

    /**
     * -1 means nothing is saved. Any other value is the perspective to restore.
     */
    private int previousPerspective = -1;

    public Snaplook() {
        super("Snaplook", "Hold a key to see yourself", Category.VISUAL);
        setIcon('\uEA54');
    }

    @Subscribe
    public void onTick(EmptyEvent tick) {
        // Opening a screen or leaving the world counts as releasing the key.
        boolean held = key.isBound() && game().inWorld() && !game().isScreenOpen()
                && game().isKeyDown(key.get());

        // Saving only on the first held tick keeps the forced view from overwriting the saved one.
        if (held && previousPerspective == -1) {
            previousPerspective = game().perspective();
            game().setPerspective(view.is("Front") ? 2 : 1);
        } else if (!held && previousPerspective != -1) {
            game().setPerspective(previousPerspective);
            previousPerspective = -1;
        }
    }

    @Override
    public void onDisable() {
        if (previousPerspective != -1) {
            game().setPerspective(previousPerspective);
            previousPerspective = -1;
        }
    }
}
