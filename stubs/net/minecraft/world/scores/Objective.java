// Stand-in for Minecraft (not the real game): a scoreboard objective.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

public class Objective {
    private final Scoreboard scoreboard;
    private final Component displayName;
    private final NumberFormat numberFormat;

    /** numberFormat may be null (the caller's default applies). */
    public Objective(Scoreboard scoreboard, Component displayName, NumberFormat numberFormat) {
        this.scoreboard = scoreboard;
        this.displayName = displayName;
        this.numberFormat = numberFormat;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public NumberFormat numberFormatOrDefault(NumberFormat fallback) {
        return numberFormat != null ? numberFormat : fallback;
    }

    public Component getDisplayName() {
        return displayName;
    }
}
