/*
 * Counts attack events that report a player and shows the count as HUD text. Each tick resets the
 * count when the local player's hurt time rises, or when more than two seconds pass after the last
 * counted hit.
 */
package com.welsaro.g;

public class ComboCounter extends TextHudElement {
    private static final long TIMEOUT_MS = 2000;

    private int combo;
    private long lastHit;
    private int lastHurtTime;

    public ComboCounter() {
        super("Combo Counter", "Hits in a row without getting hit", Category.PVP, 0.005f, 0.38f);
        setIcon('\uea38');
    }

    @Subscribe
    public void onAttack(ReachEvent event) {
        if (event.isPlayer()) { combo++; lastHit = System.currentTimeMillis(); }
    }

    @Subscribe
    public void onTick(EmptyEvent event) {
        LocalPlayer player = game().player();
        int hurtTime = player == null ? 0 : player.hurtTime();
        // Only a rise since the previous tick counts as a new hit taken. A steady or falling value
        // keeps the combo, and so does a missing player, which reads as 0.
        if (hurtTime > lastHurtTime) combo = 0;
        lastHurtTime = hurtTime;

        if (combo > 0 && System.currentTimeMillis() - lastHit > TIMEOUT_MS) combo = 0;
    }

    @Override
    public String getText() {
        return combo == 0 ? "No Combo" : combo + " Combo";
    }

    @Override
    public String getDummyText() { return "3 Combo"; }
}
