// Stand-in for Minecraft (not the real game): one line of an objective: owner and score.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

/** display and numberFormatOverride may be null. */
public record PlayerScoreEntry(String owner, int value, Component display, NumberFormat numberFormatOverride) {
    /** Owners starting with '#' are hidden, as in the game. */
    public boolean isHidden() {
        return owner.startsWith("#");
    }

    public Component ownerName() {
        return display != null ? display : Component.literal(owner);
    }

    public Component formatValue(NumberFormat format) {
        return (numberFormatOverride != null ? numberFormatOverride : format).format(value);
    }
}
