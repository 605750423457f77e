/*
 * Stores the reach of the latest attack event that carries a non-negative value, and shows it to
 * two decimals for three seconds after that hit.
 */
package com.welsaro.g;

import java.util.Locale;

public class ReachDisplay extends TextHudElement {
    private static final long SHOW_MS = 3000;

    private double reach = -1;
    private long hitAt;

    public ReachDisplay() {
        super("Reach Display", "Distance of your last hit", Category.PVP, 0.005f, 0.33f);
        setIcon('\uf030');
    }

    @Subscribe
    public void onAttack(ReachEvent event) {
        if (event.getReach() >= 0) {
            reach = event.getReach();
            hitAt = System.currentTimeMillis();
        }
    }

    @Override
    public long refreshMillis() {
        return 100;
    }

    @Override
    public String getText() {
        // The initial reach of -1 means nothing has been recorded yet. For example, a hit at 3.456
        // reads "3.46 blocks" until 3000 ms pass.
        if (reach < 0 || System.currentTimeMillis() - hitAt > SHOW_MS) return "Hasn't attacked";
        return String.format(Locale.ROOT, "%.2f blocks", reach);
    }

    @Override
    public String getDummyText() { return "3.00 blocks"; }
}
