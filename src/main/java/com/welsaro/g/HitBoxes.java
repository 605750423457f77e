/*
 * Turns the game's player hitbox rendering on while the module is enabled, and off again when it
 * is disabled or the client shuts down.
 */
package com.welsaro.g;

public final class HitBoxes extends Module {
    public HitBoxes() {
        super("HitBoxes", "Render hitboxes around players and NPCs", Category.PVP);
    }

    @Override
    public void onEnable() {
        game().setPlayerHitboxesEnabled(true);
    }

    @Override
    public void onDisable() {
        game().setPlayerHitboxesEnabled(false);
    }

    @Override
    public void onShutdown() {
        game().setPlayerHitboxesEnabled(false);
    }
}
