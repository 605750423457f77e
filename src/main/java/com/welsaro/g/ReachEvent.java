package com.welsaro.g;

/**
 * Carries a reach distance and whether it applies to a player.
 */
public class ReachEvent extends Event {

    private final double reach;
    private final boolean player;

    /**
     * Both values are fixed at construction, so listeners can only read them.
     */
    public ReachEvent(double reach, boolean player) {
        this.reach = reach;
        this.player = player;
    }

    public double getReach() {
        return reach;
    }

    public boolean isPlayer() {
        return player;
    }
}
